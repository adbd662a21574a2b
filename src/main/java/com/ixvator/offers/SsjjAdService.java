/*
 * Runs a background service that downloads APK files from URLs whose query parameters carry the
 * app's name, package, ad id and other fields, then hands each finished file to the system
 * installer and reports download and install events to a stats server that can return point
 * changes. Requests arrive as start intents selected by KEY_ACTION. Each download is a DownItem in
 * the static mDownItems list, persisted to shared preferences by save() and rebuilt by load().
 * Downloads run on a three-thread pool and report back through mHandler on the main thread, which
 * looks items up by ad id. A package-added receiver marks a matching item installed, posts the
 * install stat, launches the app and deletes its files.
 */
package com.ixvator.offers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvator.net.LogUtil;
import com.ixvator.net.NetUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SsjjAdService extends Service {

    /**
     * Codes read from the "error" field of server replies; changePoints also reports ERROR_PARAM
     * itself when a reply is empty or not valid JSON.
     */
    protected static final int ERROR_NONE = 0;
    protected static final int ERROR_PARAM = 1;
    protected static final int ERROR_VERIFY = 2;
    protected static final int ERROR_POINT_NOT_ENOUGH = 4;

    private static final String TAG = SsjjAdService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.dev(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.dev(TAG, "onCreate");

        // The pool must exist before load(), because load() calls checkDownApp, which can resume a
        // download by submitting to mExecutorService; with the order reversed the first start
        // would hit a null executor.
        initReceiver();
        // At most three downloads transfer at once; further DownloadThreads wait in the pool's
        // queue.
        mExecutorService = Executors.newFixedThreadPool(3); // 多线程
        load();
    }

    public static final String KEY_ACTION = "key_action";
    public static final String KEY_URL = "key_url";
    public static final String KEY_ID = "key_id";

    public static final int ACTION_NONE = 0;
    public static final int ACTION_START_SERVER = 1;
    public static final int ACTION_CLICK_LINK = 2;
    public static final int ACTION_NOTIVICATION_CLICK = 3;
    public static final int ACTION_NOTIVICATION_DELETE = 4;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        LogUtil.dev(TAG, "onStart, " + intent);

        if (intent != null) {
            int action = intent.getIntExtra(KEY_ACTION, ACTION_NONE);

            switch (action) {
                case ACTION_START_SERVER:
                    // Kept so onDestroy can start the service again with the same intent.
                    mStartIntent = intent;
                    // Reloads only when the list is empty, so a repeated start does not replace
                    // items whose downloads are running.
                    if (mDownItems == null || mDownItems.size() == 0)
                        load();
                    break;
                case ACTION_CLICK_LINK:
                    String url = intent.getStringExtra(KEY_URL);
                    downloadByUrl(url);
                    break;
                case ACTION_NOTIVICATION_CLICK:
                    // Defaults to -1 when no id is given; the lookup then finds an item only if
                    // some ad id equals -1.
                    int id = intent.getIntExtra(KEY_ID, -1);
                    onNotificationClick(id);
                    break;
                case ACTION_NOTIVICATION_DELETE:
                    id = intent.getIntExtra(KEY_ID, -1);
                    onNotificationDelete(id);
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Saves first so statuses changed in memory reach preferences before the receivers go away
        // and the service is restarted with mStartIntent.
        save();
        unregisterReceiver(mCmdReceiver);
        unregisterReceiver(mInstallReceiver);

        LogUtil.dev(TAG, "onDestroy");

        if (mStartIntent != null) {
            startService(mStartIntent);
        }
    }

    /**
     * Returns true for null, "" and strings of only whitespace such as "  ".
     */
    private static boolean strIsEmpty(String str) {
        if (str == null)
            return true;
        if (str.trim().length() == 0)
            return true;

        return false;
    }

    /**
     * Action names are prefixed with the host package, so for package a.b this returns
     * "a.b.ixvator.intent.action.download.add" and each app gets its own actions.
     */
    public static String getActionDownloadAdd(Context context) {
        return context.getPackageName() + ".ixvator.intent.action.download.add";
    }

    public static String getActionDownloadStop(Context context) {
        return context.getPackageName()
                + ".ixvator.intent.action.download.stop";
    }

    public static String getActionAppOpen(Context context) {
        return context.getPackageName() + ".ixvator.intent.action.app.open";
    }

    public static String getActionMsg(Context context) {
        return context.getPackageName() + ".ixvator.intent.action.msg";
    }

    /**
     * The filter also delivers removed and replaced events, but only ACTION_PACKAGE_ADDED is acted
     * on. The status is set and saved before the stat post, then the app is launched and its
     * downloaded files deleted.
     */
    private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LogUtil.dev(TAG, "on install, " + intent);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Package broadcasts carry a "package:name" URI, so the scheme-specific part is
                // the installed package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                DownItem item = getDownItemByPackageName(packageName);
                if (item != null) {
                    item.app.status = DownApp.STATUS_INSTALLED; // 已安装
                    save();
                    cancelNotification(item.app.aid);

                    startCheckRunningTimer();
                    postInstalled(item);
                    openApk(item.app.packageName);
                    deleteDownload(item);
                }
            }
        }
    };

    private BroadcastReceiver mCmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LogUtil.dev(TAG, "on cmd");

            if (action.equals(getActionDownloadAdd(context))) {
                intent.getStringExtra("app");
            } else if (action.equals(getActionDownloadStop(context))) {
            } else if (action.equals(getActionAppOpen(context))) {
                intent.getStringExtra("app");
            } else if (action.equals(getActionMsg(context))) {

            }
        }
    };

    /**
     * Registers the command receiver for the four package-prefixed actions and the install
     * receiver for package events.
     */
    private void initReceiver() {
        /* prepare intent filter for CMD Event */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getActionDownloadAdd(this));
        intentFilter.addAction(getActionDownloadStop(this));
        intentFilter.addAction(getActionAppOpen(this));
        intentFilter.addAction(getActionMsg(this));
        registerReceiver(mCmdReceiver, intentFilter);

        /* prepare intent filter for Install Event */
        IntentFilter packageFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI; without this scheme the filter would not
        // match them.
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(mInstallReceiver, packageFilter);
    }


    /**
     * Static so it outlives one service instance and can be used for the restart in onDestroy.
     */
    private static Intent mStartIntent = null;
    private static ExecutorService mExecutorService;

    /**
     * Linear scan; with duplicate ad ids the earliest item in the list wins, and items with a null
     * app are skipped.
     */
    private static DownItem getDownItemByAdId(int aid) {
        if (mDownItems != null) {
            for (int i = 0; i < mDownItems.size(); i++) {
                DownItem item = mDownItems.get(i);
                if (item != null && item.app != null && item.app.aid == aid)
                    return item;
            }
        }
        return null;
    }

    /**
     * Matches the full download URL ignoring case, so query parameters must match too.
     */
    private static DownItem getDownItemByDownloadUrl(String downUrl) {
        if (mDownItems != null) {
            for (int i = 0; i < mDownItems.size(); i++) {
                DownItem item = mDownItems.get(i);
                if (item != null && item.app != null && item.app.downloadUrl.equalsIgnoreCase(downUrl))
                    return item;
            }
        }
        return null;
    }

    /**
     * A null or blank name returns null without scanning; items whose package name is null never
     * match.
     */
    private static DownItem getDownItemByPackageName(String packageName) {
        if (strIsEmpty(packageName))
            return null;

        if (mDownItems != null) {
            for (int i = 0; i < mDownItems.size(); i++) {
                DownItem item = mDownItems.get(i);
                if (item != null && item.app != null && item.app.packageName != null && item.app.packageName.equalsIgnoreCase(packageName))
                    return item;
            }
        }
        return null;
    }

    /**
     * Shared by all code in the service; load() swaps in a new list, so references to the old list
     * no longer see changes.
     */
    private static LinkedList<DownItem> mDownItems = new LinkedList<DownItem>();

    /**
     * Joins the persisted app data with runtime state: the shown notification, the running
     * download, and one slot per stat type holding that type's pending post.
     */
    private class DownItem {
        DownApp app = null;
        Notification notification = null;
        DownloadThread downloadThread = null;
        /**
         * Indexed by the stat type passed to postStat, so array length SsjjOffersNet.STAT_MAX
         * bounds the valid types.
         */
        AsyncTask<String, Integer, String>[] taskPost = new AsyncTask[SsjjOffersNet.STAT_MAX];

        @Override
        public String toString() {
            return "thread = " + downloadThread + ", app = " + app;
        }
    }

    /**
     * Builds a file name from the last URL path segment without its query, prefixed by the MD5 of
     * the whole URL so URLs that differ only in parameters get separate files. Example:
     * ".../game.apk?aid=5" gives the download directory + "/" + md5 + "_game.apk"; a URL with no
     * "/" keeps the whole string since lastIndexOf returns -1 and substring starts at 0.
     */
    private static String urlToSavePath(String url) {
        int idx = url.lastIndexOf("/");
        String saveName = url.substring(idx + 1);

        idx = saveName.indexOf("?");
        if (idx > -1) {
            saveName = saveName.substring(0, idx);
        }

        String md5 = OffersUtil.md5(url);
        String savePath = SsjjOffersNet.getDownloadPath()
                + "/" + md5 + "_" + saveName;
        return savePath;
    }

    private static final String PREF_FILE_DAT = "ssjjoffersdata";

    /**
     * Hex-encodes the bytes, reverses the hex text, then moves its first character to the end.
     * Example with hex text "1234": reversed "4321", rotated "3214". Null input gives "".
     */
    private String encodeData(String info) {
        String result = "";
        if (info == null)
            return result;

        info = OffersUtil.byte2hex(info.getBytes());
        result += TextUtils.getReverse(info, 0, info.length());

        if (result.length() > 1) {
            result = result.substring(1, result.length()) + result.charAt(0);
        }

        return result;
    }

    /**
     * Undoes encodeData step by step: the last character moves back to the front ("3214" becomes
     * "4321"), the text is reversed ("1234"), and the hex is turned back into bytes and a string.
     */
    private String decodeData(String info) {
        String result = "";
        if (info == null)
            return result;

        if (info.length() > 1) {
            info = info.charAt(info.length() - 1) + info.substring(0, info.length() - 1);
        }

        info = result + TextUtils.getReverse(info, 0, info.length());
        info = new String(OffersUtil.hex2byte(info.getBytes()));
        return info;
    }


    /**
     * Rewrites the whole preferences file: it is cleared and committed, then one entry per item is
     * written under its package name as "status|runTime|encodedUrl". Items with no app or a blank
     * URL are dropped, and two items with the same package name share one key, so the later one
     * wins.
     */
    private void save() {
        if (mDownItems == null)
            return;

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE_DAT, MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        for (DownItem item : mDownItems) {
            if (item.app == null)
                continue;

            String urlTmp = item.app.downloadUrl;
            if (urlTmp == null || urlTmp.trim().length() == 0) {
                continue;
            }

            urlTmp = encodeData(urlTmp);
            String dat = item.app.status + "|" + item.app.runTime + "|" + urlTmp;
            LogUtil.dev(TAG, "save " + item.app.status + "|" + item.app.runTime);

            // Appending "" turns a null package name into the key "null" instead of passing null.
            editor.putString(item.app.packageName + "", dat);
        }
        editor.commit();
    }

    /**
     * Rebuilds mDownItems from preferences. An entry is deleted from the file when it has fewer
     * than three fields, its decoded URL lacks "://", parsing the URL fails, status or runTime is
     * not a number, or checkDownApp rejects it.
     */
    private void load() {
        LogUtil.dev(TAG, "load");
        mDownItems = new LinkedList<DownItem>();
        mDownItems.clear();

        final SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE_DAT, MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        for (String key : map.keySet()) {
            try {
                String dat = (String) map.get(key);
                LogUtil.dev(TAG, "load " + dat);

                // 格式: status|runTime|编码后的url
                String[] dats = dat.split("\\|");
                if (dats.length < 3) {
                    removeKey(pref, key);
                    LogUtil.dev(TAG, "dats " + dats);
                    continue;
                }

                String url = dats[2];
                url = decodeData(url);

                if (!url.contains("://")) {
                    removeKey(pref, key);
                    LogUtil.dev(TAG, "url " + url);
                    continue;
                }

                DownApp app = parseFromUrl(url);
                if (app == null) {
                    removeKey(pref, key);
                    LogUtil.dev(TAG, "app " + app);
                    continue;
                }

                // A non-numeric field throws NumberFormatException, which the catch below handles
                // by removing the entry.
                app.status = Integer.valueOf(dats[0]);
                app.runTime = Integer.valueOf(dats[1]);

                DownItem item = new DownItem();
                item.app = app;

                // checkDownApp may already start the download here, before the item is added
                // below; since load() runs on the main thread, handler messages for it are
                // processed only after it is in the list.
                if (!checkDownApp(item)) {
                    removeKey(pref, key);
                    continue;
                } else {
                    LogUtil.dev(TAG, item.app.status + ", " + item.app.runTime + ", " + item.app.downloadUrl);
                }

                mDownItems.add(item);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                removeKey(pref, key);
            }
        }
    }

    private void removeKey(SharedPreferences pref, String key) {
        // Logs the stored value before the entry is removed and committed at once.
        Log.i(TAG, "remove " + key + " -> " + pref.getString(key, ""));
        pref.edit().remove(key).commit();
    }

    /**
     * Reads app fields from the URL's query parameters via NetUtil.decodeUrl. aid and vid are
     * parsed in their own try blocks, so a missing or non-numeric one keeps its default and the
     * app is still returned; any other failure returns null.
     */
    private DownApp parseFromUrl(String url) {
        DownApp app = null;

        try {
            app = new DownApp();
            Bundle param = NetUtil.decodeUrl(url);
            LogUtil.dev(TAG, param + "");

            app.downloadUrl = url;
            app.savePath = urlToSavePath(url);

            app.gameId = param.getString("gameid");
            app.appName = param.getString("name");
            app.packageName = param.getString("packagename");
            app.md5 = param.getString("md5");
            try {
                app.aid = Integer.valueOf(param.getString("aid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                app.vid = Integer.valueOf(param.getString("vid"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.dev(TAG, app + "");
        } catch (Exception e) {
            e.printStackTrace();
            app = null;
            LogUtil.dev(TAG, "param err " + url);
        }
        return app;
    }

    private void deleteDownload(DownItem item) {
        if (item == null || item.app == null)
            return;

        // Appending "" turns a null save path into the name "null" instead of failing in the File
        // constructor.
        File file = new File(item.app.savePath + "");
        if (file.exists()) {
            file.delete();
            LogUtil.dev(TAG, "del " + file);
        }
        // Also removes the ".tmp" sibling of the save path.
        File fileTmp = new File(item.app.savePath + ".tmp");
        if (fileTmp.exists()) {
            fileTmp.delete();
            LogUtil.dev(TAG, "del " + fileTmp);
        }
    }

    /**
     * Settles an item's status against the device: installed wins over downloaded, and only an
     * item that is neither is judged by its saved status. It returns false only for a null item or
     * a cancelled item with no file; a saved downloading status restarts the download, and other
     * statuses, such as failed, are kept without restarting.
     */
    private boolean checkDownApp(DownItem item) {
        boolean checkOk = true;

        if (item == null || item.app == null) {
            checkOk = false;
        } else {
            DownApp app = item.app;
            if (hasInstalled(app.packageName)) {
                app.status = DownApp.STATUS_INSTALLED; // 已安装
                startCheckRunningTimer();
            } else if (hasDownloaded(app.savePath)) {
                app.status = DownApp.STATUS_DOWNLOAD_FINISH; // 已下载
            } else {
                if (app.status == DownApp.STATUS_DOWNLOAD_CANCEL) { // 已取消
                    checkOk = false;
                } else {
                    if (app.status == DownApp.STATUS_DOWNLOADING) { // 下载中
                        downloadStart(item);
                    }
                }
            }
        }

        return checkOk;
    }

    private static final int MSG_DOWNLOAD_UPDATE = 3;
    private static final int MSG_DOWNLOAD_FINISH = 4;
    private static final int MSG_DOWNLOAD_FAIL = 9;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * callbacks from pool threads are handled on the main thread where the list, notifications and
     * toasts are used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Looks the item up by the ad id in arg2 rather than using msg.obj, so messages for an
            // item already removed from the list, for example after a cancel, are dropped.
            DownItem item = getDownItemByAdId(msg.arg2);
            if (item == null || item.app == null) {
                LogUtil.dev(TAG, "handleMessage " + item);
                return;
            }

            switch (msg.what) {
                case MSG_DOWNLOAD_UPDATE:
                    // Progress arriving after the thread was cleared by a cancel or failure
                    // removes the notification instead of redrawing it.
                    if (item.downloadThread == null) {
                        cancelNotification(item.app.aid);
                    } else {
                        downloadUpdate(item, msg.arg1);
                    }
                    break;
                case MSG_DOWNLOAD_FINISH:
                    LogUtil.dev(TAG, "dl finish " + item.app.aid + ", " + msg.arg1);
                    item.app.status = DownApp.STATUS_DOWNLOAD_FINISH; // 已下载
                    save();
                    // The toast text says the app finished downloading and asks the user to
                    // install it.
                    String content = item.app.appName + " 下载完成，请安装";
                    LogUtil.dev(TAG, content);
                    Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                    postDownloaded(item);

                    if (item.notification != null) {
                        // Assigning the field replaces FLAG_ONGOING_EVENT, so the finished
                        // notification can be dismissed and goes away when tapped.
                        item.notification.flags = Notification.FLAG_AUTO_CANCEL;
                    }
                    downloadUpdate(item, "下载完成，点击安装");

                    installApk(item.app.savePath);
                    break;
                case MSG_DOWNLOAD_FAIL:
                    LogUtil.dev(TAG, "dl fail " + item.app.aid);
                    item.app.status = DownApp.STATUS_DOWNLOAD_FAIL; // 下载失败

                    if (item.downloadThread != null) {
                        item.downloadThread.cancel();
                        item.downloadThread = null;
                    }

                    save();
                    // A progress of -1 makes downloadUpdate show the error text and make the
                    // notification dismissable.
                    downloadUpdate(item, -1);
                    break;
            }
        }
    };

    /**
     * Submitted to the executor as a Runnable, so run() executes on a pool worker; the download
     * itself stops when NetUtil sees the listener's isCancel return true.
     */
    private class DownloadThread extends Thread {

        AdsOnDownLoadListener listener;

        DownloadThread(DownItem item) {
            listener = new AdsOnDownLoadListener(item);
        }

        @Override
        public void run() {
            // Blocks until NetUtil finishes the transfer, reporting through the listener's
            // callbacks.
            NetUtil.downLoadFile(listener.item.app.downloadUrl, listener.item.app.savePath, listener);
        }

        public void cancel() {
            if (listener != null) {
                listener.stop();
            }
            interrupt();
        }
    }

    /**
     * Forwards download events as messages to mHandler, with the ad id in arg2. curProgress is
     * read on the main thread for toasts and for the cancel dialog's wording.
     */
    private class AdsOnDownLoadListener implements NetUtil.OnDownLoadListener {

        boolean stopFlag = false;
        DownItem item;
        int curProgress = 0;

        AdsOnDownLoadListener(DownItem item) {
            this.item = item;
        }

        @Override
        public void onProgress(int progress, int total) {
            curProgress = progress;

            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_UPDATE;
            msg.obj = item;
            msg.arg1 = progress;
            msg.arg2 = item.app.aid;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(String savePath) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_FINISH;
            msg.obj = item;
            msg.arg2 = item.app.aid;
            mHandler.sendMessage(msg);
        }

        @Override
        public boolean isCancel() {
            return stopFlag;
        }

        public void stop() {
            stopFlag = true;
        }

        @Override
        public void onFail(int errorId) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_FAIL;
            msg.obj = item;
            msg.arg2 = item.app.aid;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
            LogUtil.dev(TAG, "onCancel");
        }

    }

    private Timer mCheckRunningTimer = null;

    private static final int CHECK_RUNNING_INTERVAL = 3000;

    private void stopCheckRunningTimer() {
        if (mCheckRunningTimer != null) {
            mCheckRunningTimer.cancel();
            mCheckRunningTimer = null;
        }
    }

    private void startCheckRunningTimer() {
        if (mCheckRunningTimer != null) {

        }
    }

    /**
     * Each wrapper pairs a stat type with the status the app takes once the server accepts that
     * stat.
     */
    private void postDownloaded(DownItem item) {
        postStat(item, SsjjOffersNet.STAT_DOWNLOADED, DownApp.STATUS_DOWNLOAD_FINISH);
    }

    /**
     * 安装完成后上传安装完成消息
     */
    private void postInstalled(DownItem item) {
        postStat(item, SsjjOffersNet.STAT_INSTALLED, DownApp.STATUS_INSTALLED);
    }

    /**
     * 上传运行消息
     */
    private void postRun(DownItem item) {
        postStat(item, SsjjOffersNet.STAT_RUN, DownApp.STATUS_CHECK_RUN_FINISH);
    }

    /**
     * Allows one pending post per stat type and item; a call while one is in flight returns at
     * once. A reply with error equal to ERROR_NONE sets the app to endStatus in memory only, so it
     * reaches preferences at the next save(), and a non-zero delta_points is passed to the global
     * listener.
     */
    private void postStat(DownItem item, final int type, final int endStatus) {
        final DownApp app = item.app;
        if (item.taskPost[type] != null) {
            LogUtil.dev(TAG, "post not finish");
            return;
        }

        item.taskPost[type] = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                return SsjjOffersNet.postStat(app, type);
            }

            @Override
            protected void onPostExecute(String result) {
                // The slot is cleared before the reply is checked, so an empty reply or bad JSON
                // still lets a later call post again.
                item.taskPost[type] = null;
                LogUtil.dev(TAG, "postStat, " + type + ", ret = " + result);
                if (result == null || result.trim().length() == 0) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int error = json.getInt("error");
                    if (error == ERROR_NONE) {
                        app.status = endStatus;
                        int deltaPoints = json.getInt("delta_points");
                        int remainPoints = json.getInt("remain_points");
                        if (deltaPoints != 0 && SsjjOffersManager.getOnPointsChangeListener() != null) {
                            SsjjOffersManager.getOnPointsChangeListener().onPointsChange(deltaPoints, remainPoints);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        item.taskPost[type].execute();
    }

    /**
     * Posts a point change with no app and reports through the listener on the main thread:
     * onPointsChange on success, the server's error code otherwise, and ERROR_PARAM for an empty
     * or unparseable reply. Example: a reply of {"error":4} calls onFail(4), the value of
     * ERROR_POINT_NOT_ENOUGH.
     */
    protected static void changePoints(final int deltaPoints, final OnPointsChangeListener listener) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                DownApp app = null;
                String ret = SsjjOffersNet.postChangePoints(app, deltaPoints);
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null || result.trim().length() == 0) {
                    if (listener != null) {
                        listener.onFail(ERROR_PARAM);
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int error = json.getInt("error");
                    if (error == ERROR_NONE) {
                        int deltaPoints = json.getInt("delta_points");
                        int remainPoints = json.getInt("remain_points");
                        if (listener != null) {
                            listener.onPointsChange(deltaPoints, remainPoints);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(ERROR_PARAM);
                    }
                }
            }
        }.execute();
    }

    private void startDownload() {
        mExecutorService.execute(new DownloadThread(null));
    }

    /**
     * @param url 完整下载地址, 包名等参数均包含在url中
     */
    private void downloadByUrl(String url) {
        if (strIsEmpty(url)) {
            return;
        }

        DownItem item = getDownItemByDownloadUrl(url);
        if (item != null) {
            LogUtil.dev(TAG, "has item");
            if (hasInstalled(item.app.packageName)) {
                LogUtil.dev(TAG, "has install " + item.app.packageName + ", " + item.app.appName);
                Toast.makeText(this, "您已安装 “" + item.app.appName + "”，无需下载", Toast.LENGTH_SHORT).show();
            } else {
                if (hasDownloaded(item.app.savePath)) {
                    Toast.makeText(this, "“" + item.app.appName + "” 已下载完成，请安装", Toast.LENGTH_SHORT).show();
                    installApk(item.app.savePath);
                } else {
                    if (item.downloadThread == null) {
                        downloadStart(item);
                    } else {
                        Toast.makeText(this, "正在下载... " + item.downloadThread.listener.curProgress + "%", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            DownApp app = parseFromUrl(url);
            if (app == null) {
                Toast.makeText(getApplicationContext(), "下载出错！", Toast.LENGTH_SHORT).show();
            } else {
                if (hasInstalled(app.packageName)) {
                    LogUtil.dev(TAG, "has install " + app.packageName + ", " + app.appName);
                    Toast.makeText(this, "您已安装 “" + app.appName + "”，无需下载", Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.dev(TAG, "dl " + app.savePath);

                    DownItem newItem = new SsjjAdService.DownItem();
                    // The item joins the list before the download starts so handler messages,
                    // looked up by ad id, can find it.
                    mDownItems.add(newItem);
                    newItem.app = app;

                    if (hasDownloaded(app.savePath)) {
                        Toast.makeText(this, "“" + app.appName + "” 已下载完成，请安装", Toast.LENGTH_SHORT).show();
                        installApk(app.savePath);
                    } else {
                        Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
                        downloadStart(newItem);
                    }

                    save();
                }
            }
        }
    }

    /**
     * Creates a fresh ongoing notification on each call and stores it on the item so later
     * progress updates reuse it; the ad id is the notification id, giving one notification per ad.
     */
    private Notification showNotificationForDownload(DownItem item, String status) {
        Intent intentClick = getNotificationIntentClick(item.app.aid);
        String title = item.app.appName;
        Notification notf = new Notification();
        notf.icon = android.R.drawable.stat_sys_download;

        // Adding to a new Notification's zero flags has the same effect as setting the flag.
        notf.flags += Notification.FLAG_ONGOING_EVENT;
        item.notification = notf;

        updateNotification(notf, intentClick, title, status);
        showNotification(item.app.aid, notf);

        return notf;
    }

    /**
     * Shows the notification first, stops any earlier thread so an item has at most one download
     * running, then marks it downloading and queues the new thread.
     */
    private void downloadStart(DownItem item) {
        LogUtil.dev(TAG, "即将下载，请稍后... " + item);
        showNotificationForDownload(item, "即将下载，请稍后...");

        if (item.downloadThread != null) {
            item.downloadThread.cancel();
            item.downloadThread = null;
        }

        item.app.status = DownApp.STATUS_DOWNLOADING; // 下载中

        item.downloadThread = new DownloadThread(item);
        mExecutorService.execute(item.downloadThread);
    }

    private void downloadUpdate(DownItem item, String content) {
        Intent intentClick = getNotificationIntentClick(item.app.aid);

        String title = item.app.appName;
        // Redraws the item's existing notification; on a notification that is still null,
        // updateNotification does nothing and showNotification cancels the id.
        updateNotification(item.notification, intentClick, title, content);
        showNotification(item.app.aid, item.notification);
    }

    private void downloadUpdate(DownItem item, int progress) {
        String content = "正在下载... " + progress + "%";
        // -1 marks a failure: the error text replaces the percentage and the notification becomes
        // dismissable.
        if (progress == -1) {
            content = "下载出错！";
            item.notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        downloadUpdate(item, content);
    }

    /**
     * Taps come back to this service through onStart with ACTION_NOTIVICATION_CLICK and the ad id.
     */
    private Intent getNotificationIntentClick(int id) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SsjjAdService.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_ACTION, ACTION_NOTIVICATION_CLICK);
        return intent;
    }

    private Intent getNotificationIntentDelete(int id) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SsjjAdService.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_ACTION, ACTION_NOTIVICATION_DELETE);
        return intent;
    }

    private Notification updateNotification(Notification notf, Intent intentClick, String title, String msg) {
        if (notf != null) {
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with
            // those of intentClick.
            PendingIntent pendIntentClick = PendingIntent.getService(this, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

            notf.setLatestEventInfo(this, title, msg, pendIntentClick);
        }
        return notf;
    }

    private void cancelNotification(int id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(id);
        }
    }

    private NotificationManager mNotificationManager = null;

    /**
     * The manager is fetched on first use here; cancelNotification does nothing until some
     * notification has been shown. A null notification cancels the id instead of posting.
     */
    private void showNotification(int id, Notification notf) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        if (notf == null) {
            mNotificationManager.cancel(id);
        } else {
            mNotificationManager.notify(id, notf);
        }
    }

    /**
     * Asks whether to cancel; if the dialog is dismissed while the item still has a thread, the
     * download notification is shown again.
     */
    private void onNotificationDelete(int id) {
        DownItem item = getDownItemByAdId(id);
        if (item != null) {
            Dialog dlg = alertDownloadCancel(item.app.aid);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (item.downloadThread != null) {
                        showNotificationForDownload(item, "正在下载...");
                    }
                }
            });
        }
    }

    /**
     * A tap removes the notification when the app is installed or unknown, opens the installer
     * when the file exists, restarts a failed download, and otherwise asks whether to cancel.
     * After the installer opens, the notification is cancelled here only when the package name is
     * empty; otherwise the install receiver cancels it.
     */
    private void onNotificationClick(int id) {
        DownItem item = getDownItemByAdId(id);
        LogUtil.dev(TAG, "nfy click, " + item);

        if (item == null) {
            cancelNotification(id);
        } else {
            if (hasInstalled(item.app.packageName)) {
                cancelNotification(item.app.aid);
            } else if (hasDownloaded(item.app.savePath)) {
                installApk(item.app.savePath);
                if (strIsEmpty(item.app.packageName)) {
                    cancelNotification(id);
                }
            } else {
                if (item.app.status == DownApp.STATUS_DOWNLOAD_FAIL) { // 下载失败则重新下载
                    downloadStart(item);
                } else {
                    alertDownloadCancel(item.app.aid);
                }
            }
        }
    }

    /**
     * Shows a system-level cancel dialog for the item, worded by progress: above 70 it says the
     * download is nearly done, above 50 that half is downloaded. Example: 60 picks the half-way
     * text and 71 the nearly-done one. A missing item cancels its notification and returns null.
     */
    private Dialog alertDownloadCancel(int id) {
        String msg = "正在下载，是否取消?";
        final DownItem item = getDownItemByAdId(id);
        if (item == null) {
            cancelNotification(id);
            return null;
        }

        if (item.downloadThread != null) {
            int progress = item.downloadThread.listener.curProgress;
            if (progress > 70) {
                msg = "亲，快下载完了，您确定取消么？";
            } else if (progress > 50) {
                msg = "亲，已下载一半了，还要取消么？";
            }
        }

        Dialog dlg = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg).
                setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        LogUtil.dev(TAG, "on click cancel, " + item);

                        // Cancelling stops the thread, removes the notification, and drops the
                        // item from the list, so the save below also removes it from preferences.
                        if (item.downloadThread != null) {
                            item.downloadThread.cancel();
                            item.downloadThread = null;
                        }
                        cancelNotification(item.app.aid);
                        item.app.status = DownApp.STATUS_DOWNLOAD_CANCEL; // 取消下载

                        mDownItems.remove(item);
                        save();
                    }
                }).
                setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                create();

        // A system alert window type lets the dialog show from a service, which has no activity
        // window.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        dlg.show();

        return dlg;
    }

    private void installApk(String downFile) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when a service starts an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.parse("file://" + downFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void openApk(String packageName) {
        if (strIsEmpty(packageName))
            return;

        // The launch intent is null for a package with no launcher activity, in which case nothing
        // is started.
        Intent mainIntent = getPackageManager().
                getLaunchIntentForPackage(packageName);
        if (mainIntent != null)
            startActivity(mainIntent);
    }

    /**
     * Checks only that the file exists; neither size nor the md5 from the URL is compared.
     */
    private boolean hasDownloaded(String apkFile) {
        return new File(apkFile).exists();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is logged and
     * yields false.
     */
    private boolean hasInstalled(String packageName) {
        boolean installed = false;

        if (strIsEmpty(packageName))
            return installed;

        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().
                    getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.dev(TAG, e.getMessage() + "");
        }

        if (packageInfo != null) {
            installed = true;
        }


        return installed;
    }

    /**
     * Looks only at the top activity of the most recent task, so a package counts as running only
     * while it is in front.
     */
    private boolean isRunning(String packageName) {
        boolean isRunning = false;

        if (strIsEmpty(packageName))
            return isRunning;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningInfo = am.getRunningTasks(1);
        if (runningInfo != null) {
            for (ActivityManager.RunningTaskInfo info : runningInfo) {
                ComponentName cn = info.topActivity;
                String name = cn.getPackageName();
                if (packageName.equalsIgnoreCase(name)) {
                    isRunning = true;
                    return isRunning;
                }
            }
        }
        return isRunning;
    }

    /**
     * Returns true when the archive cannot be read or its package is not installed, and false when
     * the installed version code is at least the archive's. Example: archive 5 with installed 4
     * gives true; installed 5 gives false.
     */
    private boolean shouldInstall(String apkFile) {
        boolean should = true;

        PackageManager pm = getPackageManager();
        PackageInfo infoFile = pm.
                getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);

        if (infoFile != null) {
            ApplicationInfo appInfo = infoFile.applicationInfo;
            String packageName = appInfo.packageName;
            int versionCode = infoFile.versionCode;

            try {
                PackageInfo infoInstalled = pm.
                        getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                should = versionCode >= infoInstalled.versionCode ? false : true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return should;
    }
}
