/*
 * Runs the in-game assistant as one lazily created instance. show() checks the manifest,
 * initializes the controllers, and then either displays the assistant from config that is already
 * loaded or starts GetDataTask. The task's result is handled by doFinishedLoadData, which falls
 * back to the cached copy in shared preferences, parses the text, saves it, and displays the
 * assistant if a show was requested. User and app info are requested through Plugin and arrive
 * later in onResponseUser and onResponseAppInfo; a changed access token there can start a reload.
 * The class also builds the query and signed report parameters and forwards activity lifecycle
 * calls to AssiManager.
 */
package com.welvaren.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.SsjjNet;
import com.welvaren.sdk.assistant.assi.AssiManager;
import com.welvaren.sdk.assistant.ctrl.SensorCtrl;
import com.welvaren.sdk.assistant.ctrl.VibratorCtrl;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.assistant.entity.AppInfo;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.DataSociety;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.entity.UserInfo;
import com.welvaren.sdk.ocs.CSCtrl;
import com.welvaren.sdk.ocs.PathOcs;
import com.welvaren.sdk.share.ShareWeixin;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.CyptoUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.SLog;
import com.welvaren.sdk.utils.SsjjSdkException;
import com.welvaren.sdk.utils.TimeLog;

import java.util.Date;

import org.json.JSONObject;

/**
 * Shared state (mContext, mConfigAll, mUserInfo, mGetDataTask, setShow) ties show, loading, user
 * responses and teardown together, so these methods depend on the order in which they run.
 */
public class PluginManager {
    private static final String TAG = PluginManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static PluginManager mPluginManager = null;

    /**
     * Tag under which TimeLog collects the timing marks of the show and load path.
     */
    public static final String TAG_TIME = "assislog";  // for time log, assislog
    /**
     * Reassigned from CommonUtil.isInstallGameBox each time initAll runs.
     */
    public static boolean isInstallGameBoxFlag = false;
    /**
     * 变量声明
     */
    private boolean isNeedUpdataMenuData = false;  // 是否需要更新菜单数据
    /**
     * Context last passed to show or loadData; later used for the network name, app info, the
     * delayed notice and ads, and the completion of GetDataTask.
     */
    private Context mContext = null;
    /**
     * Parsed assistant config; null until a load or cache read parses, and set back to null by
     * reset and at the start of the failed-fetch path.
     */
    private ConfigAll mConfigAll = null;
    private UserInfo mUserInfo = null;
    /**
     * Non-null while a fetch is pending, which keeps more than one GetDataTask from running;
     * cleared in onPostExecute and in reset.
     */
    private GetDataTask mGetDataTask = null;

    /**
     * Preferences file and key holding the raw text of the last response that parsed, read back
     * when a fetch returns nothing.
     */
    private final String FILE_PREF = "assistantdata";
    private final String KEY_PREF = "lastdata";

    /**
     * Set by show once the manifest check passes, so a load that finishes later goes on to display
     * the assistant.
     */
    private boolean setShow = false;
    private boolean isDirect = false;  // 是否直接显示小助手
    /**
     * Query values sent by getParamsAll; PARAMS_COME_FROM also feeds the share token.
     */
    public String PARAMS_COMMON = "";
    public String PARAMS_NAME = "assistant";
    public String PARAMS_COME_FROM = "9";
    public String PARAMS_NO_TOP_VIEW = "1";


    private PluginManager() {
        Log.i("sdk", "new assi...");
    }

    public static PluginManager getInstance() {
        if (mPluginManager == null) {
            mPluginManager = new PluginManager();
        }
        return mPluginManager;
    }

    /**
     * initBase runs first so logging, paths, config and networking exist before the vibrator,
     * sensor and AssiManager controllers start. The plugin version is then stored under
     * "assistant" in the "sdk_version" preferences with a synchronous commit.
     */
    private void initAll(Context context) {
        isInstallGameBoxFlag = CommonUtil.isInstallGameBox(context);

        initBase(context);
        VibratorCtrl.getInstance().init(context);  // 震动初始化
        SensorCtrl.getInstance().init(context);  // 传感器初始化
        AssiManager.getInstance().init(context);
        context.getSharedPreferences("sdk_version", Context.MODE_PRIVATE).edit().putString("assistant", Plugin.VERSION).commit();
    }

    private void initBase(Context context) {
        SLog.init(context);
        TimeLog.init(context);
        // The timer is started only when no marks exist yet, so repeated calls keep adding to one
        // timeline.
        if (TimeLog.size(TAG_TIME) <= 0) {
            TimeLog.start(TAG_TIME);
        }
        TimeLog.toc(TAG_TIME, "=== assistant2.7.0.0 ===");
        TimeLog.toc(TAG_TIME, "=== call show ===");
        PathOcs.init(context);
        Config.init(context);

        SsjjNet.init(context);
        // Reads the network name through mContext, which show and loadData both assign before
        // reaching here.
        String netTypeName = NetUtil.getNetworkName(mContext);

        // The comparison ignores case and is made on the literal, so a null network name simply
        // counts as not 2G.
        boolean is2G = "2G".equalsIgnoreCase(netTypeName);
        TimeLog.toc(TAG_TIME, "showinit, "+netTypeName);
        SsjjNet.check2G(is2G);
    }

    // ------------------------------------------------------

    /**
     * 重置参数
     */
    protected void reset() {
        LogUtil.dev(TAG, "reset");
        // The icon is hidden first, then any pending fetch is cancelled. AsyncTask skips
        // onPostExecute after a cancel, so the task field must be nulled here, or no later fetch
        // could start.
        hideImmediately();
        if (mGetDataTask != null) {
            if (!mGetDataTask.isCancelled()) {
                mGetDataTask.cancel(true);
            }
        }

        mConfigAll = null;
        mGetDataTask = null;
        // Clearing setShow keeps a result that arrives late from putting the icon back on screen.
        setShow = false;
    }

    /**
     * 加载游戏分区数据
     *
     * @param context <li>直接 return，异步加载数据
     */
    protected int loadData(Context context) {
        // Stores the context and sends user and app-info requests. isLogin then checks mUserInfo
        // as it stands. Returns -1 when not logged in, and 0 both when a fetch starts and when one
        // is already running.
        mContext = context;

        int ret = 0;
        requestUser();
        requestAppInfo();
        if (!isLogin()) {
            ret = -1;
            String errMsg = "assi, loadData fail, not login...";
            Log.i(TAG, errMsg);
            TimeLog.toc(TAG_TIME, errMsg);
            SEventLog.record(context, "assi", "assi_show_failed", "not login");
        } else {
            // A call while a fetch is pending does nothing beyond returning 0.
            if (mGetDataTask == null) {
                initBase(context);
                mGetDataTask = new GetDataTask();
                mGetDataTask.execute();
                TimeLog.toc(TAG_TIME, "getdata start");
            }
        }
        return ret;
    }

    /**
     * 处理游戏分区数据的加载结果
     */
    private void doFinishedLoadData(String result, Context context) {
        // An empty or null result first tries the cached text. Whichever string is left is then
        // parsed, and only a successful parse is saved and may be shown.
        String finalString = result;
        String ssjjAssistantFailStr = "Acme小助手获取数据失败！";
        if (finalString == null || finalString.length() == 0) {
             LogUtil.toast(context, ssjjAssistantFailStr);
            Log.i("sdk", ssjjAssistantFailStr);
            // getYear counts from 1900, so adding 1900 gives the calendar year; a device clock set
            // before 2014 gets an extra log hint.
            if ((new Date().getYear() + 1900) < 2014) {
                String str = "您设备的本地时间为 " + new Date() + "！\n请将设备的时间设置成当前时间，再重启游戏，尝试打开小助手";
                Log.i("sdk", str);
            }

            LogUtil.i("sdk", "ret = " + result);
            // Nulled so isLoadedDataOk reports false while the cache is tried and, if parsing
            // fails, afterwards.
            mConfigAll = null;
            // 读上次的数据
            SharedPreferences preferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
            // An empty cache ends the method with mConfigAll still null, so a later show starts a
            // new load.
            finalString = preferences.getString(KEY_PREF, "");
            if (finalString == null || finalString.length() == 0) {
                Log.i("sdk", "no cache");
                TimeLog.toc(TAG_TIME, "no cache");
                return;
            }
            Log.i("sdk", "cache");
            LogUtil.i("sdk", "cache, "+finalString);
            TimeLog.toc(TAG_TIME, "cache");
        }

        // Parses either the fresh response or the cached text; both take the same success and
        // failure paths below.
        mConfigAll = ConfigAll.parse(finalString);
        if (mConfigAll == null) {
            LogUtil.toast(context, ssjjAssistantFailStr);
            LogUtil.i("sdk", ssjjAssistantFailStr+"2");
            Log.i("sdk", "ret = " + finalString);
            TimeLog.toc(TAG_TIME, "getdata failed");
            SEventLog.record(context, "assi", "assi_show_failed", "get data failed");
        } else {
            LogUtil.i("loadData Succeed Json", finalString);
            SharedPreferences preferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
            // Clearing before the put leaves exactly one entry in the file; cached text that
            // parses is written back unchanged.
            preferences.edit().clear().putString(KEY_PREF, finalString).commit();

            // Displays only if show asked for it; otherwise the config waits until show finds
            // isLoadedDataOk true.
            if (setShow) {
                if (isNeedUpdataMenuData) {
                    isNeedUpdataMenuData = false;
                }

                showAssi(context);
            }
        }
    }

    /**
     * 分区数据是否已载入成功
     *
     * @return true/false
     */
    private boolean isLoadedDataOk() {
        // A config parsed without dataProperty counts as not loaded, so show will fetch again
        // rather than display it.
        return (mConfigAll != null && mConfigAll.dataProperty != null);
    }

    public ConfigAll getConfigAll() {
        return mConfigAll;
    }
    // ---------------------------------------------------

    // ---------------- 以下方法供接口调用 ----------------


    private void testView(Context context) {
    }



    /**
     * 显示小助手图标
     */
    public void show(Context context) {
        Log.i("", "a: 2.7.0.0");
        if (context == null) {
            Log.e(TAG, "### Error! show(context) 的 context = null !!");
            return;
        }
        // A non-Activity context is only logged. The later cast to Activity in checkOcs would then
        // throw, and showAssiDirct catches that.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "### Error! show(context) 的 context 必须传  xxAcivity.this");
        }

        testView(context);

        String thisPkgClass = context.getPackageName() + ".wxapi.WXEntryActivity";
        // Without SdkActivity declared in the manifest nothing is initialized or shown, and only a
        // failure event is recorded.
        if (!CommonUtil.hasActivity(context, context.getPackageName(), "com.welvaren.sdk.SdkActivity")) {
            String errMsg = "Acme小助手初始化失败！\nAndroidManifest.xml里未定义 " + "com.welvaren.sdk.SdkActivity";
            errMsg += "\n";
            Log.i(TAG, errMsg);
            TimeLog.toc(TAG_TIME, "no "+"com.welvaren.sdk.SdkActivity");
            SEventLog.record(context, "assi", "assi_show_failed", "no SdkActivity");
        } else {
            LogUtil.toast(context, "小助手版本: 2.7.0.0");

            // When show is called from a different context, the old icon is hidden and the sensor
            // controller destroyed before everything is re-initialized with the new one.
            if (mContext != null && mContext != context) {
                Log.i("sdk", "context is different");
                hideImmediately();
                SensorCtrl.getInstance().destory();
            }

            // setShow is raised before loadData, so the asynchronous completion knows to display
            // the assistant.
            setShow = true;
            mContext = context;
            initAll(context);
            if (isLoadedDataOk()) {  // 请求数据已成功
                showAssi(context);
            } else {  // 尚未请求数据，请求数据
                loadData(context);
                LogUtil.dev(TAG, "show(), waiting! load data hadn't finished yet!");
                TimeLog.toc(TAG_TIME, "wait data");
            }
        }

    }

    /**
     * 显示小助手图标 [总]
     *
     * @param context
     */
    private void showAssi(Context context) {
        // Uses a 200 ms delay for the posted branch of showAssi.
        showAssi(context, 200);
    }
    private void showAssiDirct(Context context) {
        TimeLog.toc(TAG_TIME, "assi show");
        Log.i(TAG, "assi show");
        // There are three outcomes: no config, config with isShow 0 (nothing shown), or a full
        // display followed by OCS setup, notice and ads.
        if (getConfigAll() == null) {
            Log.i(TAG, "config null");
        } else if (getConfigAll().isShow == 0) {
            Log.i("", "assi: not show assistant! has config for hide!");
        } else {
            if (getConfigAll().dataMeta != null) {
                // The WeChat share key comes from the config meta whenever it is present.
                ShareWeixin.APP_KEY = getConfigAll().dataMeta.weixin;
            }
            AssiManager.getInstance().setData(getConfigAll());
            AssiManager.getInstance().showAnim();

            SEventLog.record(context, "assi", "assi_show", "");
            // A failure in OCS setup is caught so that the notice and ads checks below still run.
            try {
                checkOcs(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WebCtrl.checkAndShowNotice(mContext, getConfigAll());
            com.welvaren.sdk.ads.AdsCtrl.checkAndShowAds(mContext, getConfigAll());
        }
    }

    // ------------

    public void setShowDirect(boolean isDirectShow) {
        isDirect = isDirectShow;
    }

    private void showAssi(final Context context, int delyMs) {
        // isDirect is assigned true just before the test, so showAssiDirct runs at once on the
        // caller's thread.
        isDirect = true;
        if (isDirect) {
            showAssiDirct(context);
        } else {
            ((Activity) context).getWindow().getDecorView().postDelayed(new Thread() {
                @Override
                public void run() {
                    showAssiDirct(context);
                }
            }, delyMs);
        }
    }

    /**
     * 隐藏图标（有动画）
     */
    protected void hide() {
        AssiManager.getInstance().hideAnim();
    }

    /**
     * 立即隐藏图标（无动画）
     */
    protected void hideImmediately() {
        AssiManager.getInstance().hideAssiImmediately();
    }

    /**
     * OCS 配置与预连接
     */
    private void checkOcs(final Context context) {
        // OCS needs the key and server from dataMeta; without them nothing is configured.
        if (mConfigAll == null || mConfigAll.dataMeta == null) {
            return;
        }

        PathOcs.init(context);

        // 配置ocs
        CSCtrl.getInstance().setContext(context);
        // getUser may fire a user request and can return an empty UserInfo, whose suid is then
        // passed along.
        CSCtrl.getInstance().setUserId(getUser().suid);
        CSCtrl.getInstance().setOcsKey(mConfigAll.dataMeta.ocsKey);
        CSCtrl.getInstance().setServer(mConfigAll.dataMeta.ocsServer, mConfigAll.dataMeta.ocsPort);

        // 延时检查sd卡是否可用，和ocs预连接
        ((Activity) context).getWindow().getDecorView().postDelayed(new Thread() {
            @Override
            public void run() {
                try {
                    if (!CSCtrl.getInstance().isSDCardAvailable()) {
                        LogUtil.toast(context, "SD卡不可用！");
                        LogUtil.dev(TAG, "SD卡不可用！");
                    }

                    // mConfigAll is checked again because reset or exitApp can null it during the
                    // delay.
                    if (mConfigAll != null) {
                        if (mConfigAll.menu != null) {
                            CSCtrl.getInstance().checkPreConn(context, mConfigAll.menu);  // 预连接ocs
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 333);
    }

    /**
     * 设置消息数量
     *
     * @param msgNum 消息数量
     */
    public void setOcsMsgNum(int msgNum) {
        AssiManager.getInstance().setOcsMsgNum(msgNum);
    }

    public boolean isLogin() {
        return (mUserInfo != null && mUserInfo.isAvailable());
    }

    /**
     * 请求用户数据
     */
    protected void requestUser() {
        Bundle params = new Bundle();
        // The request goes to Plugin under "base"; the reply is expected back through
        // onResponseUser.
        Plugin.getInstance().notifyChanged("base", "requestUser", params);
    }

    /**
     * 响应用户数据
     *
     * @param values
     */
    protected void onResponseUser(Bundle values) {
        // Temporary accounts are skipped entirely, including the badge clear. When WebCtrl's web
        // view exists, a fetch is started and the dialog closed. Otherwise the menu token is
        // compared and a reload started if it differs.
        mUserInfo = UserInfo.parse(values);
        if (mUserInfo != null && !mUserInfo.isTempAccount()) {  // 排除临时账号
            if (WebCtrl.mWebView != null) {
                if (mGetDataTask == null) {
                    mGetDataTask = new GetDataTask();
                    mGetDataTask.execute();
                    TimeLog.toc(TAG_TIME, "getdata start");
                }
                WebCtrl.closeDialog();
            } else if (mConfigAll != null && mConfigAll.menu != null) {
                // The flag stops repeated reloads for one token change; doFinishedLoadData resets
                // it only when it goes on to show the result.
                if (!isNeedUpdataMenuData) {
                    String curToken = "";
                    // Takes the first menu item whose eventData class is exactly DataSociety, so
                    // subclasses do not match. A menu without one leaves curToken as "".
                    for (EventItem menuEventItem : mConfigAll.menu) {
                        if (!menuEventItem.eventData.getClass().equals(DataSociety.class)) {
                            continue;
                        }
                        curToken = (((DataSociety) menuEventItem.eventData).accessToken == null) ? "" : ((DataSociety) menuEventItem.eventData).accessToken;
                        break;
                    }

                    // 比较菜单中的token和当前access_token
                    if (!curToken.equals(mUserInfo.access_token)) {
                        isNeedUpdataMenuData = true;
                        if (mGetDataTask == null) {
                            mGetDataTask = new GetDataTask();
                            mGetDataTask.execute();
                            TimeLog.toc(TAG_TIME, "getdata start");
                        }
                    }
                }
            }
            AssiManager.getInstance().clearTempUserBadge();
        }
    }

    /**
     * Never returns null. When nobody is logged in, a user request is sent and an empty UserInfo
     * is kept and returned as a placeholder.
     */
    public UserInfo getUser() {
        if (!isLogin()) {
            requestUser();
        }
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    /**
     * 请求游戏信息
     */
    protected void requestAppInfo() {
        Bundle params = new Bundle();
        Plugin.getInstance().notifyChanged("base", "requestAppInfo", params);
    }

    /**
     * 响应游戏信息
     *
     * @param values
     */
    protected void onResponseAppInfo(Bundle values) {

        // App info replies that arrive before show or loadData has set mContext are dropped.
        if (mContext == null || values == null) {
            return;
        }

        // Fields are written on the AppInfo from getDefault(mContext); getAppInfo and getParamsAll
        // read through the same call.
        AppInfo appInfo = AppInfo.getDefault(mContext);
        appInfo.clientId = values.getString("clientId");
        appInfo.clientKey = values.getString("clientKey");
        appInfo.serverId = values.getString("serverId");
        appInfo.sdkVersion = values.getString("sdkVersion");
        appInfo.sdk_version = values.getString("sdk_version");

        // The test flag only turns dev logging on; nothing here turns it off.
        if (values.getBoolean("test", false)) {
            LogUtil.openDevLog(true);
        }
    }

    public AppInfo getAppInfo() {
        return AppInfo.getDefault(mContext);
    }

    /**
     * 请求游戏分区数据时的参数
     *
     * @return 参数组装字符串
     */
    public String getParamsAll() {
        // Runs on GetDataTask's background thread. It starts from the AppInfo bundle and adds
        // assistant fields, and game_id and client_id both carry clientId.
        Bundle params = getAppInfo().toBundle();
        params.putString("name", PARAMS_NAME);
        params.putString("comeFrom", PARAMS_COME_FROM);
        params.putString("package", ((mContext == null) ? "" : mContext.getPackageName()));
        params.putString("pluginVersion", Plugin.VERSION);
        params.putString("noTopView", PARAMS_NO_TOP_VIEW);
        params.putString("oauth_token", getUser().access_token);

        params.putString("game_id", AppInfo.getDefault(mContext).clientId);
        params.putString("client_id", AppInfo.getDefault(mContext).clientId);

        params.putString("sdkVersion", AppInfo.getDefault(mContext).sdkVersion);
        params.putString("sdk_version", AppInfo.getDefault(mContext).sdk_version);

        return NetUtil.encodeUrl(params);
    }

    /**
     * 分享链接参数拼接
     */
    public String getShareLinkParams() {
        // With no config or meta, the share key is empty and the token is hashed without it.
        String shareKey = (getConfigAll() == null || getConfigAll().dataMeta == null) ? "" : getConfigAll().dataMeta.shareKey;

        Bundle params = new Bundle();
        String suid = getUser().suid;
        String comeFrom = PluginManager.getInstance().PARAMS_COME_FROM;
        // The timestamp is in seconds. The token is the MD5 of suid, comeFrom, ts and shareKey
        // joined as text; for example suid "1001", comeFrom "9" and ts 1234 hash "100191234"
        // followed by the key.
        long ts = new Date().getTime() / 1000l;
        String token = CyptoUtil.md5(suid + comeFrom + ts + shareKey);
        params.putString("comeFrom", comeFrom);
        params.putString("serverId", getAppInfo().serverId);
        params.putString("suid", suid);
        params.putString("ts", "" + ts);
        params.putString("token", token);

        return NetUtil.encodeUrl(params);
    }

    /**
     * 分享完成的上报参数
     *
     * @return
     */
    public Bundle getShareFinishParams(int shareType, int sharePlace, int status, int failReason) {
        JSONObject jsonObject = new JSONObject();
        // Seconds since the epoch cast to int; the same value goes into eventTime and into the
        // flag hash.
        String time = "" + (int) (System.currentTimeMillis() / 1000);
        AppInfo appInfo = getAppInfo();
        try {
            jsonObject.put("eventId", "0");
            jsonObject.put("ip", "0");
            jsonObject.put("did", appInfo.did);
            jsonObject.put("appVersion", appInfo.appVersion);
            jsonObject.put("sdkVersion", appInfo.sdkVersion);
            jsonObject.put("uid", getUser().suid);
            jsonObject.put("nickname", "");
            jsonObject.put("channelId", appInfo.channel_id);
            jsonObject.put("gameId", appInfo.clientId);
            jsonObject.put("areaId", "1");
            jsonObject.put("serverId", appInfo.serverId);
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            jsonObject.put("device", Build.MODEL == null ? "" : Build.MODEL);
            jsonObject.put("deviceType", "android");
            jsonObject.put("screen", appInfo.screenStr);
            jsonObject.put("mno", appInfo.mno);
            jsonObject.put("nm", appInfo.nm);
            jsonObject.put("eventTime", time);
            jsonObject.put("roleLevel", "0");

            jsonObject.put("shareType", "" + shareType);
            jsonObject.put("sharePlace", "" + sharePlace);
            jsonObject.put("status", "" + status);
            jsonObject.put("failReason", "" + failReason);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String dataStr = jsonObject.toString();
        Bundle params = new Bundle();
        params.putString("time", time);
        // flag is the lowercase MD5 of the JSON text, then time, then a fixed string, so anyone
        // holding all three can recompute it for the same data.
        params.putString("flag", CyptoUtil.md5(new StringBuffer(dataStr).append(time).append("YOUR_EVENT_SIGN_KEY").toString()).toLowerCase());
        params.putString("data", dataStr);
        return params;
    }

    /**
     * 事件日志的上报参数
     *
     * @return
     */
    public Bundle getEventLogParams(String eventLogs) {
        // Uses the same envelope as getShareFinishParams, with the caller's event log text in
        // place of the share fields.
        JSONObject jsonObject = new JSONObject();
        String time = "" + (int) (System.currentTimeMillis() / 1000);
        AppInfo appInfo = getAppInfo();
        try {
            jsonObject.put("eventId", "0");
            jsonObject.put("ip", "0");
            jsonObject.put("did", appInfo.did);
            jsonObject.put("appVersion", appInfo.appVersion);
            jsonObject.put("sdkVersion", appInfo.sdkVersion);
            jsonObject.put("uid", getUser().suid);
            jsonObject.put("nickname", "");
            jsonObject.put("channelId", appInfo.channel_id);
            jsonObject.put("gameId", appInfo.clientId);
            jsonObject.put("areaId", "1");
            jsonObject.put("serverId", appInfo.serverId);
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            jsonObject.put("device", Build.MODEL == null ? "" : Build.MODEL);
            jsonObject.put("deviceType", "android");
            jsonObject.put("screen", appInfo.screenStr);
            jsonObject.put("mno", appInfo.mno);
            jsonObject.put("nm", appInfo.nm);
            jsonObject.put("eventTime", time);
            jsonObject.put("roleLevel", "0");

            jsonObject.put("event", eventLogs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String dataStr = jsonObject.toString();
        Bundle params = new Bundle();
        params.putString("time", time);
        params.putString("flag", CyptoUtil.md5(new StringBuffer(dataStr).append(time).append("YOUR_EVENT_SIGN_KEY").toString()).toLowerCase());
        params.putString("data", dataStr);
        return params;
    }

//    --------------------------------------------------------------------------
//    --------------------------------------------------------------------------

    // 主activity生命周期方法调用
    public void onStart() {
        // Vibration on hide stays enabled from start through pause, and is disabled by onStop and
        // onDestroy.
        AssiManager.getInstance().setEnableVibrateForHideAssi(true);
    }
    public void onRestart() {
        AssiManager.getInstance().setEnableVibrateForHideAssi(true);

    }
    public void onResume() {
        AssiManager.getInstance().onResume();
        AssiManager.getInstance().setEnableVibrateForHideAssi(true);
    }
    public void onPause() {
        AssiManager.getInstance().setEnableVibrateForHideAssi(true);
    }
    public void onStop() {
        AssiManager.getInstance().setEnableVibrateForHideAssi(false);
    }
    public void exitApp() {
        // Teardown order: close the web dialog and disable vibration, hide the icon, destroy the
        // sensor, close OCS connections, then reset, which cancels the fetch and clears the config
        // and setShow.
        onDestroy();
        hideImmediately();
        SensorCtrl.getInstance().destory();
        CSCtrl.getInstance().closeAll();
        reset();
    }
    public void onDestroy() {
        WebCtrl.closeDialog();
        AssiManager.getInstance().setEnableVibrateForHideAssi(false);
    }
    /**
     * 登出时退出小助手
     */
    public void logout(Context context) {
        // Logout runs the same full teardown as exitApp, so the next show reloads from scratch.
        exitApp();
    }

//    --------------------------------------------------------------------------
//    --------------------------------------------------------------------------

    /**
     * 异步加载任务
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // 异步获取游戏分区数据
            String ret = null;
            try {
                // Built in the background; getUser may send requestUser from this thread if no one
                // is logged in.
                String param = getParamsAll();
                // Only SsjjSdkException is caught. ret then stays null, and doFinishedLoadData
                // falls back to the cache.
                ret = SsjjNet.getData(param);
            } catch (SsjjSdkException e) {
                e.printStackTrace();
                TimeLog.toc(TAG_TIME, "getdata err, "+e.getMessage());
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            TimeLog.toc(TAG_TIME, "getdata finish");
            // Uses mContext as it is when the fetch completes; clearing the field afterwards lets
            // the next loadData or token change start a new fetch.
            doFinishedLoadData(result, mContext);
            mGetDataTask = null;
        }
    }
}
