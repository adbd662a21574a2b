/*
 * Holds the online customer-service texts and wait time, parsed from JSON with each key optional.
 * The built-in welcome, agent greeting and waiting texts, and the waitingTime of 300, remain
 * whenever their key is absent. The String overload returns null for invalid JSON; the JSONObject
 * overload returns the fields read before any type error.
 */
package com.welvaren.sdk.assistant.entity;

import android.util.Log;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线客服数据
 *
 */
public class DataOcs {
	public String welcomeText = "【系统提示】您好，欢迎使用示例手游在线客服系统，请描述您的问题，意见或建议。";
	public String welcomeKF = "您好，欢迎使用示例手游客服系统，我们将竭诚为您服务！";
	public String waitingText = "【系统提示】目前暂无客服为您解答，请您详细描述问题，我们会尽快回复。（服务时间09：00-21：00）";
	public int waitingTime = 300;

	public static DataOcs parse(String jsonStr) {
		DataOcs ret = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			ret = parse(jsonObj);

		} catch (JSONException e) {
			Log.d("", "" + jsonStr);
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
	
	public static DataOcs parse(JSONObject jsonObj) {
		DataOcs ret = null;
		
		try {
			ret = new DataOcs();
			
			if(jsonObj.has("welcomeText")){
				ret.welcomeText = jsonObj.getString("welcomeText");
			}
			
			if(jsonObj.has("welcomeKF")){
				ret.welcomeKF = jsonObj.getString("welcomeKF");
			}
			if(jsonObj.has("waitingText")){
                ret.waitingText = jsonObj.getString("waitingText");
            }
			if(jsonObj.has("waitingTime")){
                ret.waitingTime = jsonObj.getInt("waitingTime");
            }
						
		} catch (JSONException e) {
			Log.d("", "" + jsonObj);
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
}
