// Stand-in for the in-app billing wrapper's listener told when a consumption of a list of items has finished (those consumed).
package com.welvaren.billing.util;

public interface InventoryListener {
	void onInventoryConsumed(java.util.List<PurchaseInfo> consumed);
}
