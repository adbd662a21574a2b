/*
 * Holds one ad configuration and builds it from JSON. Keys missing from the JSON keep the
 * defaults, and delays given in seconds become milliseconds.
 */
package com.welvaren.sdk.ads;

import android.util.Log;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAds {
	public String idKey = "0";
	public String appKey = "0";
	
	public int adType = 1;

	/** 显示广告延时时间,毫秒单位 */
	public int showDelay = 5 * 1000;
	/** 隐藏广告延时时间,毫秒单位 */
	public int hideDelay = 10 * 1000;
	/** 响应广告点击延时时间,毫秒单位 */
	public int canClickDelay = 1 * 1500;

	/**
	 * 解析ads 配置项参数
	 */
	public static DataAds parse(String infoStr) {
		// Returns null when the string is not valid JSON, rather than an object with defaults.
		DataAds ret = null;
		try {
			JSONObject obj = new JSONObject(infoStr);
			ret = parse(obj);
		} catch (JSONException e) {
			Log.d("", "" + infoStr);
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}

	public static DataAds parse(JSONObject obj) {
		// If a read fails partway, fields parsed before it are kept and the rest keep their
		// defaults.
		DataAds ret = new DataAds();

		try {
			if (obj.has("idKey")) {
				ret.idKey = obj.getString("idKey");
			}
			if (obj.has("appKey")) {
				ret.appKey = obj.getString("appKey");
			}
			if (obj.has("adType")) {
				ret.adType = obj.getInt("adType");
			}
			if (obj.has("showDelay")) {
				// Seconds become truncated milliseconds: 2.5 gives 2500, and 0.0004 gives 0.
				ret.showDelay = (int) (obj.getDouble("showDelay") * 1000);
			}
			if (obj.has("hideDelay")) {
				ret.hideDelay = (int) (obj.getDouble("hideDelay") * 1000);
			}
			if (obj.has("canClickDelay")) {
				ret.canClickDelay = (int) (obj.getDouble("canClickDelay") * 1000);
			}
		} catch (JSONException e) {
			Log.d("", "" + obj);
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
}
