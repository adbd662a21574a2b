package com.welvaren.net;

import android.os.Bundle;

/**
 * Result of Welvaren.authorize. onComplete gets username, timestamp, signStr, suid,
 * targetServerId and verifyToken.
 */
public interface WelvarenDialogListener {
	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWelvarenException(WelvarenException e);
}
