/*
 * Parses the optional "description" string from JSON into a DataHide, leaving "" when the key is
 * absent; the String overload returns null when the text is not valid JSON.
 */
package com.welvaren.sdk.assistant.entity;

import android.util.Log;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHide {
	public String description = "";

	public static DataHide parse(String jsonStr) {
		DataHide ret = null;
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
	
	public static DataHide parse(JSONObject jsonObj) {
		DataHide ret = null;
		
		try {
			ret = new DataHide();
			
			if(jsonObj.has("description")){
				ret.description = jsonObj.getString("description");
			}
			
		} catch (JSONException e) {
			Log.d("", "" + jsonObj);
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
}
