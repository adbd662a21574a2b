/*
 * Runnable posted by Easy2PayListener for error code 301. It shows a non-cancelable price alert
 * over the listener's context and logs the ids, code and message under the Easy2Pay tag.
 */
package com.welvaren.sdk.pay;

import android.app.AlertDialog;
import android.util.Log;

class PriceInvalidErrorTask implements Runnable {
  final int errorCode;
  final String errorMessage;
  final String ptxId;
  final String userId;
  final Easy2PayListener listener;
  final String txId;
  
  PriceInvalidErrorTask(Easy2PayListener listener, String ptxId, String userId, 
      String txId, int errorCode, String errorMessage) {
    super();
    this.listener = listener;
    this.ptxId = ptxId;
    this.userId = userId;
    this.txId = txId;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * The alert text matches PriceInvalidRetryErrorTask's, so only the logged code tells 301 from
   * 304.
   */
  @Override
  public void run() {
    (new AlertDialog.Builder(listener.context)).setCancelable(false).setMessage("Price ID is invalid or your mobile network does not support!").setPositiveButton("OK", null).show();
    Log.w("Easy2Pay", (new StringBuilder("onError(ptxId=")).append(ptxId).append(", userId=").append(userId).append(", txId=").append(txId).append(");\n\n").append("Error(").append(errorCode).append(") -- ").append(errorMessage).toString());
  }
}
