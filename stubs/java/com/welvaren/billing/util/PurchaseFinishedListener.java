// Stand-in for the in-app billing wrapper's listener told when a purchase flow has ended (purchase is null unless paid).
package com.welvaren.billing.util;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(boolean success, String message, PurchaseInfo purchase);
}
