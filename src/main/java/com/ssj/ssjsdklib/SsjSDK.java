package com.ssj.ssjsdklib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Keeps the app icon, the activity notices open and the game's callback, and runs the common
 * functions the game calls by name.
 */
public class SsjSDK {
	private static SsjSDK instance;
	int icon;
	Class<?> activityClass;
	private SDKCallBack callBack;

	public static synchronized SsjSDK getInstance() {
		if (instance == null) {
			instance = new SsjSDK();
		}
		return instance;
	}

	public void InitSDKLlib(Activity activity, int icon, Class activityClass, SDKCallBack callBack) {
		this.icon = icon;
		this.activityClass = activityClass;
		this.callBack = callBack;
		SDKDebug.Log("InitSDKLlib " + activity.getPackageName());
	}

	void callBack(String func, String param) {
		SDKDebug.Log("CallBack " + func + " " + param);
		if (callBack != null) {
			callBack.CallBack(func, param);
		}
	}

	/**
	 * OpenUrl(url) opens a link, CopyText(text) puts text on the clipboard, GetVersion answers
	 * "Android_GetVersionCallback" with the version name, ShowNotice("id,title,content") posts a
	 * notification now. An unknown name, or one that fails, answers "Android_CallFunctionError"
	 * with the name.
	 */
	public void CallFunction(final String name, final String params, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					switch (name) {
					case "OpenUrl":
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params)));
						break;
					case "CopyText":
						((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
								.setPrimaryClip(ClipData.newPlainText("text", params));
						break;
					case "GetVersion":
						callBack("Android_GetVersionCallback", activity.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionName);
						break;
					case "ShowNotice":
						String[] f = params.split(",", 3);
						EventManager.getInstance().ShowNotice(activity, Integer.parseInt(f[0]), f[1], f[2]);
						break;
					default:
						callBack("Android_CallFunctionError", name);
					}
				} catch (Exception e) {
					SDKDebug.Log("CallFunction " + name + ": " + e);
					callBack("Android_CallFunctionError", name);
				}
			}
		});
	}
}
