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

    PurchaseResultLogTask(Easy2PayListener easy2paylistener, String s,
            String s1, String s2, String s3, int i, String s4) {
        super();
        listener = easy2paylistener;
        ptxId = s;
        userId = s1;
        txId = s2;
        priceId = s3;
        purchaseCode = i;
        message = s4;
    }

    @Override
    public void run() {
        Log.w("Easy2Pay", "onPurchaseResult(ptxId=" + ptxId + ", userId="
                + userId + ", txId=" + txId + ", priceId=" + priceId + ");\n\n"
                + "PurchareCode(" + purchaseCode + ") -- " + message);
        listener.purchaseListener.onPurchaseSuccess();
    }
}
