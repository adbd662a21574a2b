/*
 * Reuses MolPayment's flow through a lazily created singleton: init stores the client id and trade
 * for the request, and startPayment shows a blocking wait dialog, logs the start, builds the
 * request parameters and sends them by GET to the point-card endpoint, with MolPayCallback taking
 * the answer.
 */
package com.welvaren.sdk.pay;

import android.app.ProgressDialog;
import android.content.Context;

import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.LogUploader;
import com.welvaren.sdk.base.login.LoginManager;

/**
 * MOL point card (the Confirm button in mode 3). The same flow as MolPayment on its own endpoint and
 * channel; MolPayCallback opens the pay page it answers.
 */
public class TrueMoneyPayManager extends MolPayment {

	private static TrueMoneyPayManager instance;
	private String clientId;
	private WelvarenTradeInfo tradeInfo;

	public static TrueMoneyPayManager getInstance() {
		if (instance == null) {
			instance = new TrueMoneyPayManager();
		}
		return instance;
	}

	@Override
	public void init(String clientId, Context context, WelvarenTradeInfo tradeInfo) {
		// Parent init runs first; the private copies below feed the request parameters.
		super.init(clientId, context, tradeInfo);
		this.clientId = clientId;
		this.tradeInfo = tradeInfo;
	}

	@Override
	public void startPayment() {
		// Indeterminate and not cancelable, so the user waits for the reply.
		progressDialog = ProgressDialog.show(context, LocalizedStrings.get("请稍后"),
				LocalizedStrings.get("發送訂單中..."), true, false);
		MolLogReporter.getInstance().reportMolLog("Mol-PC", "init", "初始化完成");
		String url = LoginManager.baseUrl + "pay/gmol/point_card";
		LogUploader.upload(context, "0001", "mol_2初始化完成", url, true);

		com.welvaren.xutils.c.g params = new com.welvaren.xutils.c.g();
		// Needs a logged-in user: the common parameters and the oauth token both read the current
		// UserInfo.
		LoginManager.getInstance().commonParams.addTo(params);
		params.a("oauth_token", LoginManager.getInstance().getUserInfo().token);
		params.a("payment_channel_id", "2");
		params.a("client_id", clientId);
		params.a("server_id", tradeInfo.serverId);
		params.a("amount", tradeInfo.money);
		params.a("currencyCode", "USD");
		params.a("callback_info", tradeInfo.callbackInfo);

		new com.welvaren.xutils.a_2().a(com.welvaren.xutils.c.b.d.GET, url, params, new MolPayCallback(this));
	}
}
