package com.welvaren.sdk.pay;

import android.util.Log;

import com.welvaren.billing.util.PurchaseInfo;
import com.welvaren.billing.util.QueryListener;

import java.util.List;

/**
 * Consumes every owned item found by the unfinished-order check (InventoryCallback gets the result).
 */
class QueryCallback implements QueryListener {
	final GoogleWalletManager manager;

	QueryCallback(GoogleWalletManager manager) {
		this.manager = manager;
	}

	@Override
	public void onQueryFinished(boolean success, String message, List<PurchaseInfo> owned) {
		Log.d("ssjjSdkLog", "Query inventory finished: " + message);
		if (success && !owned.isEmpty()) {
			manager.iabHelper.consume(owned, manager.inventoryListener);
		}
	}
}
