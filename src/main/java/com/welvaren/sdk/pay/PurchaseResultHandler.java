/*
 * Static Handler of GoogleWalletManager that turns messages into calls on its shared
 * purchaseListener: what 1000 reports success, -1000 reports failure, and any other value, or a
 * null listener, does nothing.
 */
package com.welvaren.sdk.pay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PurchaseResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        // Runs on the Looper of the thread that loaded GoogleWalletManager, because that class
        // builds this handler in its static initializer.
        switch (msg.what) {
        case 1000:
            if (GoogleWalletManager.purchaseListener != null) {
                Log.i("google wallet",
                        "mPurchaseCallBackListener.onPurchaseSuccess()");
                GoogleWalletManager.purchaseListener.onPurchaseSuccess();
            }
            break;

        case -1000:
            if (GoogleWalletManager.purchaseListener != null) {
                Log.i("google wallet",
                        "mPurchaseCallBackListener.onPurchaseFailure()");
                GoogleWalletManager.purchaseListener.onPurchaseFailure();
            }
            break;

        default:
            break;
        }
    }
}
