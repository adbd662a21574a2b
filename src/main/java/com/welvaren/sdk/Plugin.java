/*
 * A singleton that the host platform calls to show, hide and drive the floating assistant, with
 * most calls forwarded to PluginManager. show() displays only when the app's versionName ends in a
 * digit and the OS major version is at least 4. Before displaying, it loads the language table and
 * checks the manifest for two activities, and only then asks PluginManager to show and sends the
 * event log. The lifecycle methods record a timing mark and forward to PluginManager, and
 * onDestroy also clears EventType.IS_Show. Messages pass to and from the platform through a lazily
 * created Observable as two-element arrays: a header Bundle holding from, to and action, followed
 * by a payload.
 */
package com.welvaren.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welvaren.sdk.assistant.ctrl.ExInvokeCtrl;
import com.welvaren.sdk.assistant.entity.EventType;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.TimeLog;

import java.util.Observable;

/**
 * 插件对接平台的接口类
 */
public class Plugin {
    private static final String TAG = Plugin.class.getSimpleName();

    /**
     * 插件的版本号
     */
    public static final String VERSION = "2.7.0.0";
    /**
     * Tag under which TimeLog.toc records timing marks for lifecycle and invoke calls.
     */
    public static final String TAG_TIME = "assislog";

    private Plugin() {
        // do nothing
    }

    // ****** singleton pattern
    private static Plugin mPlugin = null;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static Plugin getInstance() {
        if (mPlugin == null) {
            mPlugin = new Plugin();
        }
        return mPlugin;
    }

    public void init(Bundle param) {

    }

    /**
     * 设置游戏平台的serverId
     */
    public void setServerId(String serverId) {

    }

    /**
     * 显示浮动小精灵
     */
    public void show(Context context) {
        // The app looks up its own package, so the NameNotFoundException caught below is not
        // expected in normal use.
        PackageManager pm = context.getPackageManager();
       
        try {
        	PackageInfo info = pm.getPackageInfo(context.getPackageName(),0);
        	String versionName = info.versionName;
        	Log.i("assistant", versionName);
        	// If versionName does not end in a digit, parseInt throws NumberFormatException. It is
        	// caught below, so show() stops before anything is displayed.
        	String last = versionName.substring(versionName.length()-1, versionName.length());
        	Integer.parseInt(last);
        	
        	// The major version of the release string is parsed, e.g. "4.4.2" gives 4, "15" gives 15.
        	String releaseMajor = Build.VERSION.RELEASE.split("\\.")[0];
        	int major =  Integer.parseInt(releaseMajor);

        	// 仅在系统主版本号 >= 4 时显示
        	if(major>=4){
        		Log.i("", "a: "+releaseMajor);
        		 // The table is loaded before the activity checks, so translations are in place
        		 // even when display is refused below.
        		 AssisBaseLanguageUtils.loadLanguage(context, "language.txt");
        		  if (context == null) {
                      Log.e(TAG, "### Error! show(context) 的 context = null !!");
                  } else {
                      // A non-Activity context is only logged; execution continues to the manifest
                      // checks.
                      if (!(context instanceof Activity)) {
                          Log.e(TAG, "### Error! show(context) 的 context 必须传  xxAcivity.this");
                      }

                      // check Acitivity
                      String activityName = context.getPackageName() + ".wxapi.WXEntryActivity";
                      boolean hasActivity = CommonUtil.hasActivity(context, context.getPackageName(),
                              activityName);
                      if (!hasActivity) {
                          String msg = "4399小助手提示：未定义 " + activityName + "，将无法进行微信分享！";
                          msg += "\n请检查" + activityName + ".java 是否存在，且 AndroidManifest.xml是否有此Activity的声明";
                          msg += "\n" + "当前包名：" + context.getPackageName();
                          Log.i(TAG, msg);
                          TimeLog.toc(TAG_TIME, "no " + activityName);
                      }

                      // This activity is required: without it a long toast is shown and
                      // PluginManager.show is never reached.
                      activityName = "com.welvaren.sdk.SdkActivity";
                      hasActivity = CommonUtil.hasActivity(context, context.getPackageName(),
                              activityName);
                      if (!hasActivity) {
                          String msg = "4399小助手初始化失败！\nAndroidManifest.xml里未定义 " + activityName;
                          msg += "\n";
                          Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                          Log.i(TAG, msg);
                          TimeLog.toc(TAG_TIME, "no " + activityName);
                      } else {
                          PluginManager.getInstance().show(context);
                          
      		            // The event log is sent only after the show request has been made.
      		            SEventLog.send(context);
                      }
                  }
        	}		
        	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

       
    }

    public void hide() {
        Log.i(TAG, "hide()");
        PluginManager.getInstance().hide();
    }

    public int loadData(Context context) {
        // Returns PluginManager's result unchanged.
        return PluginManager.getInstance().loadData(context);
    }

    // ********* lifecycle *************

    public void onStart() {
        TimeLog.toc(TAG_TIME, "onStart");
        LogUtil.dev(TAG, "onStart");
        LogUtil.i("assi", "Thread.currentThread() = " + Thread.currentThread());
        PluginManager.getInstance().onStart();
    }

    public void onRestart() {
        TimeLog.toc(TAG_TIME, "onRestart");
        LogUtil.dev(TAG, "onRestart");
        Log.i("assistant", "onRestart");
        PluginManager.getInstance().onRestart();
    }

    public void onResume() {
        TimeLog.toc(TAG_TIME, "onResume");
        LogUtil.dev(TAG, "onResume");
        Log.i("assistant", "onResume");
        PluginManager.getInstance().onResume();
    }

    public void onPause() {
        TimeLog.toc(TAG_TIME, "onPause");
        LogUtil.dev(TAG, "onPause");
        Log.i("assistant", "onPause");
        PluginManager.getInstance().onPause();
    }

    public void onStop() {
        TimeLog.toc(TAG_TIME, "onStop");
        Log.i("assistant", "onStop");
        LogUtil.dev(TAG, "onStop");
        PluginManager.getInstance().onStop();
    }

    public void onDestroy() {
        TimeLog.toc(TAG_TIME, "onDestroy");
        LogUtil.dev(TAG, "onDestroy");
        LogUtil.i("assi", "Thread.currentThread() = " + Thread.currentThread());
        Log.i("assistant", "onDestroy");
        Log.i("assistant", "添加是否显示判断");
        // The shared display flag is cleared before PluginManager tears down.
        EventType.IS_Show = false;
        PluginManager.getInstance().onDestroy();
    }

    public void exitApp() {
       
        PluginManager.getInstance().exitApp();
    }

    public void logout(Context context) {
        LogUtil.dev(TAG, "logout");
        PluginManager.getInstance().logout(context);
    }

    public void openDevLog(boolean isOpen) {
    }

    // ************** notify *****************
    private Observable mObservable = null;

    /**
     * The subclass calls setChanged before each delivery, because java.util.Observable notifies
     * observers only when the changed flag is set, and it clears that flag after every
     * notifyObservers call.
     */
    public Observable getObservable() {
        if (mObservable == null) {
            mObservable = new Observable() {
                // 明确changed
                @Override
                public void notifyObservers(Object data) {
                    setChanged();
                    super.notifyObservers(data);
                }
            };
        }
        return mObservable;
    }

    /**
     * Expects data to be an Object[] whose first element is a Bundle holding "to" and "action";
     * for the handled actions the second element must be a payload Bundle, or the casts throw
     * ClassCastException.
     */
    public void onNotifyChanged(Object data) {
        Object[] objs = (Object[]) data;
        Bundle bundle = (Bundle) objs[0];
        String to = bundle.getString("to");
        // to in [assistant | all]
        LogUtil.dev(TAG, "on notify");
        // This checks the "to" field: only messages addressed to
        // "assistant" or "all" are handled.
        if ("assistant".equalsIgnoreCase(to) || "all".equalsIgnoreCase(to)) {
            String action = bundle.getString("action");
            LogUtil.dev(TAG, "" + action);
            if ("bindUserSuccess".equalsIgnoreCase(action)) {
                Bundle payload = (Bundle) objs[1];
                // Copies the token and expiry strings into the user object held by PluginManager.
                PluginManager.getInstance().getUser().access_token = payload.getString("access_token");
                PluginManager.getInstance().getUser().expires_in = payload.getString("expires_in");
            } else if ("responseUser".equalsIgnoreCase(action)) {
                Bundle payload = (Bundle) objs[1];
                // The whole payload Bundle is handed to PluginManager for user data.
                PluginManager.getInstance().onResponseUser(payload);
            } else if ("responseAppInfo".equalsIgnoreCase(action)) {
            	
            	
                Bundle payload = (Bundle) objs[1];
                 // Forwards the app-info payload to PluginManager as is.
                 PluginManager.getInstance().onResponseAppInfo(payload);
            } else if ("test".equalsIgnoreCase(action)) {

            }
        }
    }

    /**
     * The sender is always "assistant", and observers receive the array built by buildNotifyData.
     */
    public void notifyChanged(String to, String action, Object data) {
        Object obj = buildNotifyData("assistant", to, action, data);
        LogUtil.dev(TAG, "send notify, " + action);
        getObservable().notifyObservers(obj);
    }

    /**
     * Produces the same [header Bundle, payload] shape that onNotifyChanged reads, so a message
     * built here can be parsed there.
     */
    private Object buildNotifyData(String from, String to, String action, Object data) {
        Object[] objs = new Object[2];
        Bundle action_bundle = new Bundle();
        action_bundle.putString("from", from);
        action_bundle.putString("to", to);
        action_bundle.putString("action", action);
        objs[0] = action_bundle;
        objs[1] = data;
        return objs;
    }

    // ****************** 交互
    public Object invokePlugin(Context context, String action, Object data) {
        // Each call is timed and logged, then ExInvokeCtrl's result is returned unchanged.
        TimeLog.toc(TAG_TIME, "invokePlugin, " + action);
        LogUtil.i(TAG, "action = " + action + ", params = " + data);
        return ExInvokeCtrl.invokePlugin(context, action, data);
    }

}
