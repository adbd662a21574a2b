// Stand-in for the in-app billing wrapper's listener told when an inventory query has finished (the owned, unconsumed items).
package com.welvaren.billing.util;

public interface QueryListener {
	void onQueryFinished(boolean success, String message, java.util.List<PurchaseInfo> owned);
}
