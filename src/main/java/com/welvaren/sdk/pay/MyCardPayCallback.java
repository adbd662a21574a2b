/*
 * Handles the reply to submitCardPayment and reports to the purchase listener stored by
 * requestOrderId. The error overload and a reply whose code is not "0" both dismiss
 * progressDialog, show the message in an alert and call onPurchaseFailure. Code "0" shows the
 * content in an alert and calls onPurchaseSuccess. A reply lacking a non-null code and content
 * gives no alert and no listener call, and an empty result only toasts.
 */
package com.welvaren.sdk.pay;

import android.widget.Toast;

import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.LogUploader;
import com.welvaren.sdk.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class MyCardPayCallback extends com.welvaren.xutils.c.a.d {
	final MyCardPayment payment;

	MyCardPayCallback(MyCardPayment payment) {
		this.payment = payment;
	}

	@Override
	public void a(com.welvaren.xutils.b.b error, String msg) {
		if (payment.progressDialog != null)
			payment.progressDialog.dismiss();
		
		MyCardPayment.showAlert(payment, msg);
		
		if (payment.purchaseListener != null) {
			payment.purchaseListener.onPurchaseFailure();
		}
	}

	@Override
	public void a(com.welvaren.xutils.c.i responseInfo) {
		String result = (String) responseInfo.a;
		LogUtil.log("WelvarenLog", "ingame result: " + result);
		if (result != null && !"".equals(result)) {
			JSONObject res;
			try {
				res = new JSONObject(result);
				if (res != null && !res.isNull("code") && !res.isNull("content")) {
					// The content text is what the user sees on both success and failure.
					String msg = res.getString("content");
					if ("0".equals(res.getString("code"))) {
						if (payment.progressDialog != null)
							payment.progressDialog.dismiss();
						MyCardPayment.showAlert(payment, msg);
						
						if (payment.purchaseListener != null) {
							payment.purchaseListener.onPurchaseSuccess();
						}
					} else {
						if (payment.progressDialog != null)
							payment.progressDialog.dismiss();
						MyCardPayment.showAlert(payment, msg);
						
						if (payment.purchaseListener != null) {
							payment.purchaseListener.onPurchaseFailure();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();

				// A JSON error toasts, uploads the error under code "0005" and calls no listener
				// method.
				Toast.makeText(payment.context,"Network connection failed, please try again later",
						Toast.LENGTH_SHORT).show();

				LogUploader.upload(payment.context, "0005", "MyCard解析出错",
						"e:" + e.toString(), true);
				if (payment.progressDialog != null)
					payment.progressDialog.dismiss();
			}
		} else {
			Toast.makeText(payment.context,LocalizedStrings.get("网络超时"), Toast.LENGTH_SHORT).show();
		}
	}

}
