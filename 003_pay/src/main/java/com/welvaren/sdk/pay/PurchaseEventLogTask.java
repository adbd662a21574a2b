package com.welvaren.sdk.pay;

import android.util.Log;

class PurchaseEventLogTask implements Runnable {
    final String ptxId;
    final String userId;
    final String txId;
    final String message;
    final Easy2PayListener listener;

    PurchaseEventLogTask(Easy2PayListener easy2paylistener, String s,
            String s1, String s2, String s3) {
        super();
        listener = easy2paylistener;
        ptxId = s;
        userId = s1;
        txId = s2;
        message = s3;
    }

    @Override
    public void run() {
        Log.w("Easy2Pay", "onEvent(ptxId=" + ptxId + ", userId=" + userId
                + ", txId=" + txId + ") -- \n\n" + message);
    }
}
