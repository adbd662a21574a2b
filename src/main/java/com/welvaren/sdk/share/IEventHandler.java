/*
 * Contract for one handler of activity lifecycle events; hasHandle says whether the most recent
 * event was claimed.
 */
package com.welvaren.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IEventHandler {
	boolean doOnCreate(Context context, Intent intent,
			Bundle savedInstanceState);

	boolean doOnNewIntent(Intent intent);

	boolean doOnActivityResult(int requestCode, int resultCode, Intent intent);

	boolean hasHandle();
}
