/*
 * Runnable posted by Easy2PayListener for error code 305. It shows a non-cancelable alert about
 * the SNS send failing over the listener's context and logs the ids, code and message under the
 * Easy2Pay tag.
 */
package com.welvaren.sdk.pay;

import android.app.AlertDialog;
import android.util.Log;

class SnsSendFailTask implements Runnable {
    final String ptxId;
    final String userId;
    final String txId;
    final int errorCode;
    final String errorMessage;
    final Easy2PayListener listener;

    SnsSendFailTask(Easy2PayListener listener, String ptxId, String userId,
            String txId, int errorCode, String errorMessage) {
        super();
        this.listener = listener;
        this.ptxId = ptxId;
        this.userId = userId;
        this.txId = txId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                listener.context);
        // Not cancelable, so the dialog stays until OK is pressed; that button's null listener
        // only dismisses it.
        builder.setCancelable(false);
        builder.setMessage("SNS sending fail!").setPositiveButton("OK", null)
                .show();
        Log.w("Easy2Pay", "onError(ptxId=" + ptxId + ", userId=" + userId
                + ", txId=" + txId + ");\n\n" + "Error(" + errorCode + ") -- "
                + errorMessage);
    }
}
