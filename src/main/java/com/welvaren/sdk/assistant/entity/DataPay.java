/*
 * Reads a recharge amount from the "money" key into an int that defaults to 0.
 */
package com.welvaren.sdk.assistant.entity;

import android.util.Log;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值信息
 * 
 */
public class DataPay {
	public int money = 0;

	public static DataPay parse(String jsonStr) {
		DataPay ret = null;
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

	public static DataPay parse(JSONObject jsonObj) {
		DataPay ret = null;

		try {
			ret = new DataPay();

			String m;
			if (jsonObj.has("money")) {
				// The value is read as text and converted with Integer.valueOf, so "30" or 30 both
				// give 30. "30.5" fails the conversion, which is logged, and money stays 0.
				m = jsonObj.getString("money");
				
				try {
					ret.money = Integer.valueOf(m);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					SLog.e(e);
				}
			}
																			
		} catch (JSONException e) {
			Log.d("", "" + jsonObj);
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
}
