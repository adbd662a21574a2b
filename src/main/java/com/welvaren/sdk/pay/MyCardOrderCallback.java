/*
 * First stage of the card flow, created by MyCardPayment.requestOrderId with the card number and
 * password the user typed. A null or empty result, or a result equal to invalidToken, ends in a
 * toast. Otherwise the JSON must hold code "0" and a content object whose trade_type, saved in the
 * static MyCardPayment.tradeType, picks the path. With "1" it saves order_id and, if both card
 * fields are filled, calls submitCardPayment, and with "2" it opens ingame_type2_pay_url in a
 * WebViewDialog. Any other code is toasted with its content.
 */
package com.welvaren.sdk.pay;

import android.util.Log;
import android.widget.Toast;

import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.LogUploader;
import com.welvaren.sdk.base.ui.WebViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

class MyCardOrderCallback extends com.welvaren.xutils.c.a.d {

	final MyCardPayment payment;
	final String cardId;
	final String cardPassword;

	MyCardOrderCallback(MyCardPayment payment, String cardId,
			String cardPassword) {
		this.payment = payment;
		this.cardId = cardId;
		this.cardPassword = cardPassword;
	}

	@Override
	public void a(com.welvaren.xutils.b.b error, String msg) {
		if (payment.progressDialog != null)
			payment.progressDialog.dismiss();

		Toast.makeText(payment.context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void a(com.welvaren.xutils.c.i responseInfo) {
		String result = (String) responseInfo.a;
		if (result != null && !"".equals(result)) {
			// The raw body is compared with this string before any parsing, so the reply must be
			// exactly that text.
			if (result.equals(payment.invalidToken)) {
				if (payment.progressDialog != null)
					payment.progressDialog.dismiss();
				Toast.makeText(payment.context, LocalizedStrings.get("验证已过期，请重新登录"), Toast.LENGTH_SHORT).show();
			} else {
				JSONObject res;
				try {
					res = new JSONObject(result);
					// content is a JSON object on this path, and getString returns its text, so
					// this test fails only when content is an empty string.
					if ("0".equals(res.getString("code"))
							&& !"".equals(res.getString("content"))) {
						// success
						JSONObject contentObj = (JSONObject) res.get("content");
						MyCardPayment.tradeType = contentObj
								.getString("trade_type");
						if (MyCardPayment.tradeType.equals("1")) {
							// 充值卡模式
							payment.orderId = contentObj.getString("order_id");
							Log.i("cpOrderId", payment.orderId);
							// The order id is requested and stored before these checks, so empty
							// fields still cost one order request.
							if ("".equals(cardId)) {
								Toast.makeText(payment.context, LocalizedStrings.get("请输入卡号"),
										Toast.LENGTH_SHORT).show();
								if (payment.progressDialog != null)
									payment.progressDialog.dismiss();
							} else if ("".equals(cardPassword)) {
								Toast.makeText(payment.context, LocalizedStrings.get("请输入充值卡密码"),
										Toast.LENGTH_SHORT).show();
								if (payment.progressDialog != null)
									payment.progressDialog.dismiss();
							} else {
								// Dismissed before submitCardPayment, which shows no dialog of its
								// own, so the second request runs with no progress shown.
								if (payment.progressDialog != null)
									payment.progressDialog.dismiss();
								payment.submitCardPayment(payment.orderId,	cardId, cardPassword);
							}
						} else if (MyCardPayment.tradeType.equals("2")) {
							// 跳转模式
							if (payment.progressDialog != null)
								payment.progressDialog.dismiss();
							payment.payUrl = contentObj
									.getString("ingame_type2_pay_url");
							WebViewDialog webCtrl = new WebViewDialog(payment.context, payment.payUrl, null, null);
							webCtrl.show("mycard_web", "MyCard");
						}
					} else {

						if (payment.progressDialog != null)
							payment.progressDialog.dismiss();

						// For {"code":"3","content":"x"} the toast reads "code=3 content=x".
						String message = "code=" + res.getString("code")
								+ " content=" + res.getString("content");
						Toast.makeText(payment.context, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();

					Toast.makeText(payment.context,"Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
					// 上报日志
					LogUploader.upload(payment.context, "0004", "MyCard解析出错", "e:"
							+ e.toString(), true);
					if (payment.progressDialog != null)
						payment.progressDialog.dismiss();
				}
			}
		} else {
			if (payment.progressDialog != null)
				payment.progressDialog.dismiss();
			Toast.makeText(payment.context,
					LocalizedStrings.get("加载订单失败"), Toast.LENGTH_SHORT).show();
		}
	}
}
