/*
 * Holds how a web page should be shown, read from a JSONObject whose present keys override the
 * integer flag defaults; the string form returns null on malformed JSON.
 */
package com.welvaren.sdk.assistant.entity;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataWeb {
	public String url = "";
	public int openDst = 0;
	public int isFullScreen = 0;// 1 0
	
	public int isShowBtnClose = 1;
	public int isShowBtnBack = 1;
	public int isUsedParams = 1;//接口统一加入参数
	
	public static DataWeb parse(String json) {
		DataWeb ret = null;
		try {
			JSONObject jo = new JSONObject(json);
			ret = parse(jo);
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
	public static DataWeb parse(JSONObject jo) {
		// Created outside the try, so a non-integer value such as "openDst":"x" still returns an
		// object, with that key and all later ones left at their defaults.
		DataWeb ret = new DataWeb();
		try {
			if (jo.has("url")) {
				ret.url = jo.getString("url");
			}
			if (jo.has("openDst")) {
				ret.openDst = jo.getInt("openDst");
			}
			if (jo.has("isFullScreen")) {
				ret.isFullScreen = jo.getInt("isFullScreen");
			}
			if (jo.has("isShowBtnClose")) {
				ret.isShowBtnClose = jo.getInt("isShowBtnClose");
			} else {
				if (ret.isFullScreen == 1) {
					ret.isShowBtnClose = 0;
				}
			}
			if (jo.has("isShowBtnBack")) {
				ret.isShowBtnBack = jo.getInt("isShowBtnBack");
			}
			if (jo.has("isUsedParams")) {
				ret.isUsedParams = jo.getInt("isUsedParams");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
}
