/*
 * Holds forum share and page address settings read from JSON. The string parse builds a JSONObject
 * and hands it to the object parse, which copies each key that is present onto the field defaults.
 * A JSONException is logged, giving null from the string form and a partly filled object from the
 * object form.
 */
package com.welvaren.sdk.assistant.entity;

import android.util.Log;

import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛 分享连接、界面地址 配置
 */
public class DataSociety {
	
	public String clientId = "not set";
	public String forumsId = "";
	public String uid = "not set";
	public String accessToken = "";
	
	public String url = "";
	/**
	 * No key sets this in parse, so it stays true unless a caller changes it.
	 */
	public boolean isAddParams = true;
	
	public static DataSociety parse(String json) {
		DataSociety ret = null;
		try {
			JSONObject jb = new JSONObject(json);
			ret = parse(jb);
		} catch (JSONException e) {
			Log.d("", "" + json);
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
	public static DataSociety parse(JSONObject json) {
		DataSociety ret = null;
		try {
			ret = new DataSociety();
			if (json.has("client_id")) {
				ret.clientId = json.getString("client_id");
			}
			if (json.has("forums_id")) {
				ret.forumsId = json.getString("forums_id");
			}
			if (json.has("uid")) {
				ret.uid = json.getString("uid");
			}
			if (json.has("access_token")) {
				ret.accessToken = json.getString("access_token");
			}
			if (json.has("url")) {
				ret.url = json.getString("url");
				LogUtil.i("", "ret.url " + ret.url);
			}
		} catch (JSONException e) {
			Log.d("", "" + json);
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
}
