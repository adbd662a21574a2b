/*
 * Parses the "metaData" block of the configuration into five string settings: a weixin value, a
 * share key, and the ocs key, server and port. Every key is optional and keeps "" when absent, and
 * ocsPort is held as text. The String overload returns null for invalid JSON, while the JSONObject
 * overload returns the fields read before any type error.
 */
package com.welvaren.sdk.assistant.entity;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信等相关配置
 *
 */
public class DataMeta {
	public String weixin = "";
	public String shareKey = "";
	public String ocsKey = "";
	public String ocsServer = "";
	public String ocsPort = "";

	public static DataMeta parse(String jsonStr) {
		DataMeta ret = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			ret = parse(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
	
	public static DataMeta parse(JSONObject jsonObj) {
		DataMeta ret = null;
		
		try {
			ret = new DataMeta();
			
			if(jsonObj.has("weixin")){
				ret.weixin = jsonObj.getString("weixin");
			}
			
			if(jsonObj.has("shareKey")){
				ret.shareKey = jsonObj.getString("shareKey");
			}
						
			if(jsonObj.has("ocsKey")){
				ret.ocsKey = jsonObj.getString("ocsKey");
			}
			
			if(jsonObj.has("ocsServer")){
				ret.ocsServer = jsonObj.getString("ocsServer");
			}
			
			if(jsonObj.has("ocsPort")){
				ret.ocsPort = jsonObj.getString("ocsPort");
			}
								
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
}
