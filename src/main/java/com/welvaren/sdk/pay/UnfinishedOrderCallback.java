package com.welvaren.sdk.pay;

import android.content.Context;
import android.util.Log;

import com.welvaren.billing.util.SetupFinishedListener;

/**
 * Once billing is set up, asks for the items bought and not yet consumed (QueryCallback).
 */
class UnfinishedOrderCallback implements SetupFinishedListener {
	final GoogleWalletManager manager;

	UnfinishedOrderCallback(GoogleWalletManager manager, Context context) {
		this.manager = manager;
	}

	@Override
	public void onSetupFinished(boolean success, String message) {
		Log.d("ssjjSdkLog", "Setup for unfinished orders: " + message);
		if (success) {
			manager.iabHelper.queryInventory(manager.queryListener);
		}
	}
}
