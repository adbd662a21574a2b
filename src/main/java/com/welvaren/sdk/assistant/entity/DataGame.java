/*
 * Parses a game entry (title, icon, description, url and a parameter flag) from JSON, where each
 * key is optional and an absent key keeps the field's default. The String overload returns null
 * when the text is not valid JSON. The JSONObject overload returns the object filled up to any
 * failing key.
 */
package com.welvaren.sdk.assistant.entity;

import android.util.Log;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataGame {
	public String title = "not set";
	public String icon = "";
	public String describe = "not set";
	public String url = "";
	public boolean isAddParams = true;

	public static DataGame parse(String jsonStr) {
		DataGame ret = null;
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
	
	public static DataGame parse(JSONObject jsonObj) {
		DataGame ret = null;
		
		try {
			ret = new DataGame();
			
			if(jsonObj.has("title")){
				ret.title = jsonObj.getString("title");
			}
			
			if(jsonObj.has("icon")){
				ret.icon = jsonObj.getString("icon");
			}
			
			if(jsonObj.has("describe")){
				ret.describe = jsonObj.getString("describe");
			}
						
			if(jsonObj.has("url")){
				ret.url = jsonObj.getString("url");
			}
			
			if(jsonObj.has("isAddParams")){
				// Only 1 sets isAddParams true; 0 or any other number sets it false, and an absent
				// key leaves it true.
				int mid = jsonObj.getInt("isAddParams");
				if(mid == 1){
					ret.isAddParams = true;
				}else{
					ret.isAddParams = false;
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
