/*
 * Logs the consume result's message, then posts an empty message with code 1000 on success or
 * -1000 on failure to the static handler shared through GoogleWalletManager.
 */
package com.welvaren.sdk.pay;

import android.util.Log;

import com.welvaren.billing.util.ConsumeListener;
import com.welvaren.billing.util.PurchaseInfo;

class ConsumeCallback implements ConsumeListener {
	final GoogleWalletManager manager;

	ConsumeCallback(GoogleWalletManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConsumeFinished(boolean success, String message, PurchaseInfo purchase) {
		Log.d("ssjjSdkLog", "Consumption finished: " + message);
		GoogleWalletManager.handler.sendEmptyMessage(success ? 1000 : -1000);
	}
}
