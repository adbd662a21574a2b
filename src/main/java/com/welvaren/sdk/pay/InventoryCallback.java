/*
 * Turns a batch consume of leftover items into per-item reports for the manager's
 * purchaseListenerAlt, each marked successful with the same message.
 */
package com.welvaren.sdk.pay;

import com.welvaren.billing.util.InventoryListener;
import com.welvaren.billing.util.PurchaseInfo;

import java.util.List;

/**
 * Each unfinished order now consumed is reported as a finished purchase.
 */
class InventoryCallback implements InventoryListener {
	final GoogleWalletManager manager;

	InventoryCallback(GoogleWalletManager manager) {
		this.manager = manager;
	}

	@Override
	public void onInventoryConsumed(List<PurchaseInfo> consumed) {
		// An empty list reports nothing.
		for (PurchaseInfo purchase : consumed) {
			manager.purchaseListenerAlt.onPurchaseFinished(true, "Unfinished order consumed", purchase);
		}
	}
}
