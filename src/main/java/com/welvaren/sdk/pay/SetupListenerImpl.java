/*
 * After a successful setup it starts the purchase flow for manager.tradeInfo.sku with
 * purchaseFinishedListener; on failure it shows the message in a toast and posts -1000 to the
 * shared handler.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Once billing is set up, launches the purchase flow for the trade's sku.
 */
class SetupListenerImpl implements SetupListener {
	/**
	 * Passed to launchPurchaseFlow with each purchase this class starts.
	 */
	static final int REQUEST_CODE = 10001;
	final GoogleWalletManager manager;
	final Context context;

	SetupListenerImpl(GoogleWalletManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onSetupFinished(boolean success, String message) {
		Log.d("ssjjSdkLog", "Setup finished: " + message);
		if (success) {
			manager.iabHelper.launchPurchaseFlow(manager.tradeInfo.sku, REQUEST_CODE, manager.purchaseFinishedListener);
		} else {
			Toast.makeText(context, "Problem setting up in-app billing: " + message, Toast.LENGTH_SHORT).show();
			GoogleWalletManager.handler.sendEmptyMessage(-1000);
		}
	}
}
