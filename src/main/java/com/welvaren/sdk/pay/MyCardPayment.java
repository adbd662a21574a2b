/*
 * Lazy singleton for the card top-up, whose package-level fields are shared with
 * MyCardOrderCallback and MyCardPayCallback. Callers set the context and client info, then call
 * requestOrderId, which shows a progress dialog, stores the purchase listener and requests an
 * order while carrying the card fields to the order callback. That callback then either calls
 * submitCardPayment, which POSTs the card data with a MyCardPayCallback, or opens a web page.
 */
package com.welvaren.sdk.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.base.login.LoginManager;

public class MyCardPayment {
	private static MyCardPayment instance;
	/**
	 * MyCardOrderCallback compares the whole reply body with this value.
	 */
	String invalidToken = "invalid_token";
	private String clientId;
	private WelvarenTradeInfo tradeInfo;
	/**
	 * Public and static, and overwritten by every order reply.
	 */
	public static String tradeType = "1";
	String orderId;
	String payUrl;
	Context context; 
	ProgressDialog progressDialog;
	SsjjPurchaseCallBackListener purchaseListener;
	
	public static MyCardPayment getInstance() {
		if (instance == null) {
			instance = new MyCardPayment();
		}
		return instance;
	}
	
	private void showAlert(String msg) {
		// Needs context set first; the alert can be closed only with its Ok button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(msg)
				.setPositiveButton("Ok", null).show();
	}

	// Lets the payment callbacks show an alert through the private helper
	static void showAlert(MyCardPayment payment, String msg) {
		payment.showAlert(msg);
	}
	
	public MyCardPayment() {
		super();
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setClientInfo(String clientId,
			WelvarenTradeInfo tradeInfo) {
		this.clientId = clientId;
		this.tradeInfo = tradeInfo;
	}
	
	/**
	 * Each call replaces progressDialog and purchaseListener, which both callbacks read when their
	 * replies arrive.
	 */
	public void requestOrderId(final String cardId, final String cardPassword, SsjjPurchaseCallBackListener purchaseListener) {
		progressDialog = ProgressDialog.show(context, LocalizedStrings.get("请稍后"), LocalizedStrings.get("發送訂單中..."), true, false);
		this.purchaseListener = purchaseListener;

		String url = LoginManager.baseUrl + "pay/mycard/ingame_get_order_id/";	
		com.welvaren.xutils.c.g params = new com.welvaren.xutils.c.g();
		LoginManager.getInstance().commonParams.addTo(params);
		params.a("oauth_token", LoginManager.getInstance().getUserInfo().token);
		params.a("client_id", clientId);
		params.a("server_id", tradeInfo.serverId);
		params.a("callback_info", tradeInfo.callbackInfo);
		
		com.welvaren.xutils.a_2 http = new com.welvaren.xutils.a_2();
		http.a(com.welvaren.xutils.c.b.d.GET, url, params, new MyCardOrderCallback(this, cardId, cardPassword));
	}
	
	public void submitCardPayment(String orderId, String cardId, String cardPassword) {
		com.welvaren.xutils.c.g params = new com.welvaren.xutils.c.g();
		// Unlike requestOrderId, commonParams are not added here.
		params.a("oauth_token", LoginManager.getInstance().getUserInfo().token);
		params.a("order_id", orderId);
		params.a("card_id", cardId);
		params.a("card_pwd", cardPassword);

		String url = LoginManager.baseUrl + "pay/mycard/ingame_pay/";	
		com.welvaren.xutils.a_2 http = new com.welvaren.xutils.a_2();
		http.a(com.welvaren.xutils.c.b.d.POST, url, params, new MyCardPayCallback(this));		
	}
}
