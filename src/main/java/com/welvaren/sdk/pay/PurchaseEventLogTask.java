/*
 * Runnable posted by Easy2PayListener for event codes 201 to 203. It only writes the ids and
 * message to the log under the Easy2Pay tag; the event code itself is neither kept nor logged.
 */
package com.welvaren.sdk.pay;

import android.util.Log;

class PurchaseEventLogTask implements Runnable {
    final String ptxId;
    final String userId;
    final String txId;
    final String message;
    final Easy2PayListener listener;

    PurchaseEventLogTask(Easy2PayListener listener, String ptxId,
            String userId, String txId, String message) {
        super();
        this.listener = listener;
        this.ptxId = ptxId;
        this.userId = userId;
        this.txId = txId;
        this.message = message;
    }

    @Override
    public void run() {
        Log.w("Easy2Pay", "onEvent(ptxId=" + ptxId + ", userId=" + userId
                + ", txId=" + txId + ") -- \n\n" + message);
    }
}
