// Stand-in for the in-app billing wrapper's listener told when a billing setup has finished.
package com.welvaren.billing.util;

public interface SetupFinishedListener {
	void onSetupFinished(boolean success, String message);
}
