/*
 * Runs the Easy2Pay top-up flow. startPurchase checks the merchant credentials from the trade
 * info, shows a progress dialog, builds easy2PayClient with a listener and then calls
 * requestOrderInfo to ask the server for order content. OrderInfoCallback later dismisses the
 * dialog and hands that content to easy2PayClient, reading the context, tradeInfo, progressDialog,
 * easy2PayClient and handler kept here. setClientCredentials must run before requestOrderInfo,
 * otherwise clientId is still null when the request is built.
 */
package com.welvaren.sdk.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.DialogUtil;
import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.util.SdkUtil;

public class Easy2PayManager {

    private static long lastTime = 0;
    private static Easy2PayManager instance;
    private static SdkUtil sdkUtil = new SdkUtil();

    com.android.easy2pay.a easy2PayClient;

    String orderContent;
    WelvarenTradeInfo tradeInfo;

    Context context;
    ProgressDialog progressDialog;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the singleton, so every
     * task posted here, including each dialog, runs there.
     */
    Handler handler = new Handler();

    private String clientId;
    private String clientSecret;

    public static Easy2PayManager getInstance() {
        if (instance == null) {
            instance = new Easy2PayManager();
        }

        return instance;
    }

    /**
     * 
     * easy2Pay充值下单，先获取订单信息，再充值
     * 
     * @param context
     * @param tradeInfo
     */
    public void startPurchase(Context context, WelvarenTradeInfo tradeInfo,
            SsjjPurchaseCallBackListener purchaseCallBackListener) {
        this.context = context;
        this.tradeInfo = tradeInfo;

        String merchantId = tradeInfo.merchantId;
        Log.i("merchantId", "merchantId:" + merchantId);

        String secret = tradeInfo.secret;
        Log.i("secret", "secret:" + (secret == null ? "null" : "***"));

        // An empty merchantId or secret shows an alert and returns before any progress dialog or
        // client is created, so no order request is sent.
        if ("".equals(merchantId) || "".equals(secret)) {
            DialogUtil.showAlert(context, "警告提示",
                    "2.7.1.0版本后，easy2play充值需要传入merchantId和secret参数, 可以在充值对象SsjjsyTradeInfo 属性添加这两个值");

            return;
        }

        // Indeterminate and not cancelable; OrderInfoCallback dismisses it on request failure, on
        // a reply and on a parse error.
        progressDialog = ProgressDialog.show(
                this.context,
                LocalizedStrings.get("请稍后"),
                LocalizedStrings.get("發送訂單中..."),
                true, false);

        easy2PayClient = new com.android.easy2pay.a(context, merchantId, secret, 60, true, com.android.easy2pay.f.EN);

        Easy2PayListener easy2payListener = new Easy2PayListener(this,
                context,
                purchaseCallBackListener);
        // Handed to easy2PayClient before requestOrderInfo, so it is in place by the time
        // OrderInfoCallback passes the order content to the same client.
        easy2PayClient.a(easy2payListener);

        // 请求获取订单信息
        requestOrderInfo();

    }

    public void setClientCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void requestOrderInfo() {
        String url = LoginManager.baseUrl
                + "/pay/easy2pay/get_order_info";
        // Common parameters go in first, then the token and trade fields; the currency is fixed to
        // MYR whatever tradeInfo holds. tradeInfo must already be set, as startPurchase does, or
        // reading serverId throws a NullPointerException.
        com.welvaren.xutils.c.g params = new com.welvaren.xutils.c.g();
        LoginManager.getInstance().paramBuilder.addCommonParams(params);

        params.a("oauth_token", LoginManager.getInstance().getUserInfo().oauthToken);
        params.a("client_id", this.clientId);
        params.a("server_id", this.tradeInfo.serverId);
        params.a("get_money", this.tradeInfo.money);
        params.a("currency_code", "MYR");
        params.a("callback_info", this.tradeInfo.callbackInfo);

        new com.welvaren.xutils.a_2().a(com.welvaren.xutils.c.b.d.GET, url, params, new OrderInfoCallback(
                this));

    }
}
