/*
 * Serves as the outside entry point into the assistant, dispatching a trimmed, case-insensitive
 * action name to a plugin operation. Only "shareGame" produces a result, true or false, after
 * building share data and opening the web share screen. "hide", "exitApp" and "setShowDirect" act
 * on the plugin and return null.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.DataGame;
import com.welvaren.sdk.assistant.entity.EventItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ExInvokeCtrl {
    private static final String TAG = "sdk";
    
    /**
     * 对外接口
     * @param action
     * @param params
     * @return
     */
    public static Object invokePlugin(Context ctx, String action, Object params){
    	Object ret = null;
    	// A null or blank action returns Boolean false, while an unrecognized action falls through
    	// and returns null.
    	if (action == null || action.trim().length() == 0) {
    		ret = false;
    	}else{
    		String a = action.trim();
    		if (a.equalsIgnoreCase("shareGame")) {
    			ret = doShareWebToWeixin(ctx, a, params);
    		}else if (a.equalsIgnoreCase("hide")) {
    			// 隐藏接口
    			Plugin.getInstance().hide();
    		}else if (a.equalsIgnoreCase("exitApp")) {
    			// 退出接口
    			Plugin.getInstance().exitApp();
    		}else if (a.equalsIgnoreCase("setShowDirect")) {
    			// 设置直接显示
    			PluginManager.getInstance().setShowDirect(true);
    		}
    	}
    	
    	return ret;
    }
	
	@SuppressLint("NewApi")
	private static Object doShareWebToWeixin(final Context ctx, String name, Object params){
		Object ret = null;
		
		DataGame data = null;
		// Share data comes from the caller's Bundle when one is passed, with a built-in default
		// for each missing title, description or url key.
		if (params != null && params instanceof Bundle) {
			data = new DataGame();
			
			Bundle bundle = (Bundle) params;
			data.title = bundle.getString("title", "示例手机游戏");
			data.describe = bundle.getString("description", "享受生活，享受游戏！");
			data.url = bundle.getString("url", "http://a.sdk-vendor.example");
			
			// isAddParams becomes true only when the URL's host ends with the vendor's own domain
			// suffix. A malformed URL is printed and leaves the flag false.
			data.isAddParams = false;
			try {
				URL urlData = new URL(data.url+"");
				String host = urlData.getHost()+""; 
				if (host.endsWith("sdk-vendor.example")){
					data.isAddParams = true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		}else{
			// With no Bundle, the data is taken from the loaded menu config. A null config means
			// the assistant was never opened, so sharing is cancelled with false.
			ConfigAll configAll = PluginManager.getInstance().getConfigAll();
			if (configAll == null) {
				Log.i(TAG, "小助手未打开，分享取消");
				return false;
			}
			ArrayList<EventItem> arr = configAll.menu;
			// The first SHARE_LINK entry wins, and its eventData is cast to DataGame. If the menu
			// has no such entry, data stays null and false is returned.
			for (int i = 0; i < arr.size(); i++) {
				EventItem item = arr.get(i);
				if ("SHARE_LINK".equalsIgnoreCase(item.eventType)) {
					data = (DataGame)item.eventData;
					break;
				}
			}
		}
		if (data == null) {
			ret = false;
		}else{
			ShareCtrl.showShareWeb(ctx, data);
			ret = true;
		}
		
		return ret;
	}
	

}
