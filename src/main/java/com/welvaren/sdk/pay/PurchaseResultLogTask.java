/*
 * Runnable posted by Easy2PayListener for each purchase result. It logs the ids, price id,
 * purchase code and message, then calls onPurchaseSuccess on the listener's purchaseListener
 * whatever the purchase code is.
 */
package com.welvaren.sdk.pay;

import android.util.Log;

class PurchaseResultLogTask implements Runnable {
    final String ptxId;
    final String userId;
    final String txId;
    final String priceId;
    final int purchaseCode;
    final String message;
    final Easy2PayListener listener;

    PurchaseResultLogTask(Easy2PayListener easy2paylistener, String ptxId,
            String userId, String txId, String priceId, int purchaseCode, String message) {
        super();
        listener = easy2paylistener;
        this.ptxId = ptxId;
        this.userId = userId;
        this.txId = txId;
        this.priceId = priceId;
        this.purchaseCode = purchaseCode;
        this.message = message;
    }

    @Override
    public void run() {
        Log.w("Easy2Pay", "onPurchaseResult(ptxId=" + ptxId + ", userId="
                + userId + ", txId=" + txId + ", priceId=" + priceId + ");\n\n"
                + "PurchareCode(" + purchaseCode + ") -- " + message);
        // purchaseListener is the one passed to startPurchase; if that was null, this line throws
        // a NullPointerException on the Handler's thread.
        listener.purchaseListener.onPurchaseSuccess();
    }
}
