/*
 * Lazy singleton for one top-up: init stores the client id, context and trade info, and
 * startPayment, which needs all three, shows a progress dialog, builds the parameter set and
 * passes it with GET and a MolPayCallback to a_2.a. That callback reads context and progressDialog
 * back from this object and dismisses the dialog.
 */
package com.welvaren.sdk.pay;

import android.app.ProgressDialog;
import android.content.Context;

import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.LogUploader;
import com.welvaren.sdk.base.login.LoginManager;

public class MolPayment {

	private static MolPayment instance;
	private String invalidToken = "invalid_token";
	private String clientId;
	private WelvarenTradeInfo tradeInfo;
	static String payUrl;
	ProgressDialog progressDialog;
	Context context; 

	public static MolPayment getInstance() {
		if (instance == null) {
			instance = new MolPayment();
		}
		return instance;
	}

	public MolPayment() {
		super();
	}

	public void init(String clientId, Context context,
			WelvarenTradeInfo tradeInfo) {
		this.clientId = clientId;
		this.context = context;
		this.tradeInfo = tradeInfo;
	}

	public void startPayment() {
		// Indeterminate and not cancelable, so the user cannot close it; MolPayCallback dismisses
		// it.
		progressDialog = ProgressDialog.show(context, LocalizedStrings.get("请稍后"),
				LocalizedStrings.get("發送訂單中..."), true, false);
		MolLogReporter.getInstance()
				.reportMolLog("Mol-EW", "init", "初始化完成");
		String url = LoginManager.baseUrl + "pay/gmol/pay";
		// 上报日志
		LogUploader.upload(context, "0001", "mol_1初始化完成", url, true);
		
		com.welvaren.xutils.c.g params = new com.welvaren.xutils.c.g();
		LoginManager.getInstance().commonParams.addTo(params);
		params.a("oauth_token", LoginManager.getInstance()
				.getUserInfo().token);
		// The channel id and currency are fixed, while amount comes from tradeInfo.money, which
		// PayDialogButtonHandler cuts from the price text before calling init.
		params.a("payment_channel_id", "1");
		params.a("client_id", clientId);
		params.a("server_id", tradeInfo.serverId);
		params.a("amount", tradeInfo.money);
		params.a("currencyCode", "USD");
		params.a("callback_info", tradeInfo.callbackInfo);

		com.welvaren.xutils.a_2 http = new com.welvaren.xutils.a_2();
		http.a(com.welvaren.xutils.c.b.d.GET, url, params, new MolPayCallback(this));
	}
}
