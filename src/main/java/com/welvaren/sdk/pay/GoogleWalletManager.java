/*
 * Drives Google Play billing through BillingHelper. init stores the trade info and calls
 * startSetup, which builds a helper from the trade's public key and starts setup with
 * SetupFinishedCallback. queryUnfinishedOrders instead builds a helper from a given key and starts
 * setup with UnfinishedOrderCallback. A static timestamp limits startSetup to one run per four
 * seconds, handleActivityResult forwards Play results to the helper, and the static
 * PurchaseResultHandler reports outcomes to the shared purchaseListener.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.welvaren.billing.util.BillingHelper;
import com.welvaren.billing.util.ConsumeListener;
import com.welvaren.billing.util.InventoryListener;
import com.welvaren.billing.util.PurchaseFinishedListener;
import com.welvaren.billing.util.PurchaseInfo;
import com.welvaren.billing.util.QueryListener;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.StatLogger;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.ui.LoadingDialog;

public class GoogleWalletManager {

    public static GoogleWalletManager instance = null;
    private LoadingDialog loadingDialog = null;

    BillingHelper iabHelper = null;
    SetupListener setupListener;
    /**
     * Created in the static initializer, so it binds to the Looper of the thread that first loads
     * this class.
     */
    static Handler handler;
    WelvarenTradeInfo tradeInfo;
    Context context;
    /**
     * Static so that PurchaseResultHandler can read it; that handler ignores its messages while
     * this is null.
     */
    static SsjjPurchaseCallBackListener purchaseListener;
    private static long lastTime;

    PurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedCallback(this);
    ConsumeListener consumeListener = new ConsumeCallback(this);
    InventoryListener inventoryListener = new InventoryCallback(this);
    QueryListener queryListener = new QueryCallback(this);
    PurchaseFinishedListener purchaseListenerAlt = new PurchaseFinishedAltCallback(this);

    static {
        handler = new PurchaseResultHandler();
        lastTime = 0;
    }

    /**
     * Fills one purchase request: the token and uid from the login state, the callback info and
     * role level only when tradeInfo is set, then the order id, product id, original data and
     * signature taken from info.
     */
    private void fillPurchaseParams(com.welvaren.xutils.c.g p, PurchaseInfo info) {
        p.a("oauth_token", LoginManager.getInstance().getUserInfo().oauthToken);
        p.a("ip", "0");
        if (tradeInfo != null) {
            p.a("callback_info", tradeInfo.callbackInfo);
            p.a("roleLevel", tradeInfo.roleLevel);
        }
        p.a("uid", LoginManager.getInstance().getUserInfo().uid);
        p.a("orderId", info == null ? "null" : info.getOrderId());
        p.a("productId", info.getProductId());
        p.a("originalData", info.getOriginalData());
        p.a("signature", info.getSignature());
    }

    /**
     * Returns true when the last accepted call was less than 4000 ms ago; otherwise it records now
     * and returns false. Example: with lastTime 10000, a call at 12500 gives elapsed 2500 and is
     * throttled, while a call at 15000 gives 5000, is accepted and sets lastTime to 15000. An
     * elapsed value of zero or less is accepted.
     */
    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTime;
        if (0 < elapsed && elapsed < 4000) {
            return true;
        } else {
            lastTime = now;
            return false;
        }
    }

    public static GoogleWalletManager getInstance() {
        if (instance == null) {
            instance = new GoogleWalletManager();

        }

        return instance;
    }

    static boolean isPurchaseValid(PurchaseInfo r) {
        return true;
    }

    public void startSetup(Context ctx) {
        if (isThrottled()) {
            return;
        }
        // Any earlier helper is disposed and cleared before a new one is built, so only one helper
        // is held at a time.
        dispose();
        context = ctx;

        if (tradeInfo != null) {
            Log.i("google wallet", tradeInfo.GWPublicKey);
            iabHelper = new BillingHelper(context,
                    tradeInfo.GWPublicKey);
        }
        iabHelper.setDebug(true);
        Log.d("ssjjSdkLog", "Starting setup.");
        setupListener = new SetupListenerImpl(this, ctx);
        Log.d("ssjjSdkLog", "Setup successful. Querying initGoogleWallet.");

        // getApplicationInfo throws NameNotFoundException when the Play Store package is absent;
        // setup is then skipped and a toast is shown instead.
        try {
            ctx.getPackageManager().getApplicationInfo("com.android.vending",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            iabHelper.startSetup(new SetupFinishedCallback(this));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "No google play service!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void init(Context ctx, WelvarenTradeInfo tradeInfo) {
        context = ctx;

        this.tradeInfo = tradeInfo;
        startSetup(ctx);

    }

    public void queryUnfinishedOrders(Context ctx, String gwPublickey) {
        context = ctx;
        iabHelper = new BillingHelper(ctx, gwPublickey);
        StatLogger
                .log(ctx, "1001", "重复检测Google play的未完成订单","", true);

        iabHelper.startSetup(new UnfinishedOrderCallback(this, ctx));
    }

    /**
     * Returns the helper's answer, or false when there is no helper. A resultCode of 0
     * (Activity.RESULT_CANCELED) moves lastTime 5000 ms back, so the next startSetup is not
     * throttled: a cancel at 20000 sets 15000, and a setup at 21000 sees 6000 and proceeds.
     */
    public boolean handleActivityResult(int i, int j, Intent intent) {
        boolean gettrue = false;
        if (iabHelper != null) {
            if (j == 0) {
                lastTime = System.currentTimeMillis() - 5000;

            }
            gettrue = iabHelper.handleActivityResult(i, j, intent);

        }
        return gettrue;
    }

    /**
     * Leaves iabHelper null in every case, so handleActivityResult returns false until a new
     * helper is built.
     */
    public void dispose() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }
}
