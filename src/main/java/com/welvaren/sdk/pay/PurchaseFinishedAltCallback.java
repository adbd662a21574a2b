/*
 * Logs the message with the order id, then posts 1000 on success or -1000 on failure to
 * GoogleWalletManager's shared handler, the same codes ConsumeCallback posts.
 */
package com.welvaren.sdk.pay;

import android.util.Log;

import com.welvaren.billing.util.PurchaseFinishedListener;
import com.welvaren.billing.util.PurchaseInfo;

/**
 * Reports a purchase that is already consumed: an unfinished order delivered late.
 */
class PurchaseFinishedAltCallback implements PurchaseFinishedListener {
	final GoogleWalletManager manager;

	PurchaseFinishedAltCallback(GoogleWalletManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPurchaseFinished(boolean success, String message, PurchaseInfo purchase) {
		// Needs a non-null purchase on both outcomes.
		Log.d("ssjjSdkLog", message + ": " + purchase.getOrderId());
		GoogleWalletManager.handler.sendEmptyMessage(success ? 1000 : -1000);
	}
}
