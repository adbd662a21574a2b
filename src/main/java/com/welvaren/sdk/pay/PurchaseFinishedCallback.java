package com.welvaren.sdk.pay;

import android.util.Log;

import com.welvaren.billing.util.PurchaseFinishedListener;
import com.welvaren.billing.util.PurchaseInfo;

/**
 * A paid purchase is consumed (ConsumeCallback reports it); any other end is a failure.
 */
class PurchaseFinishedCallback implements PurchaseFinishedListener {
	final GoogleWalletManager manager;

	PurchaseFinishedCallback(GoogleWalletManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPurchaseFinished(boolean success, String message, PurchaseInfo purchase) {
		Log.d("ssjjSdkLog", "Purchase finished: " + message);
		if (success) {
			manager.iabHelper.consume(purchase, manager.consumeListener);
		} else {
			GoogleWalletManager.handler.sendEmptyMessage(-1000);
		}
	}
}
