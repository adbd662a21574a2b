// Stand-in for the in-app billing wrapper's listener told when a consumption of one item has finished.
package com.welvaren.billing.util;

public interface ConsumeListener {
	void onConsumeFinished(boolean success, String message, PurchaseInfo purchase);
}
