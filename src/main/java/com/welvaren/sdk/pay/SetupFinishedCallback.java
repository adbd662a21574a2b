/*
 * Passes the setup result unchanged to the manager's setupListener, read when the callback fires
 * rather than when it was built.
 */
package com.welvaren.sdk.pay;

import com.welvaren.billing.util.SetupFinishedListener;

class SetupFinishedCallback implements SetupFinishedListener {
	final GoogleWalletManager manager;

	SetupFinishedCallback(GoogleWalletManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSetupFinished(boolean success, String message) {
		manager.setupListener.onSetupFinished(success, message);
	}
}
