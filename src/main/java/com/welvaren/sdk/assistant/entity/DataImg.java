/*
 * Parses image details (title, description, URL, size and MD5 text) from JSON, each key optional
 * and defaulting to the field's initial value. The String overload returns null for invalid JSON.
 * On a type error, such as a non-numeric "imageSize", the JSONObject overload returns the fields
 * read before it.
 */
package com.welvaren.sdk.assistant.entity;

import android.util.Log;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片数据
 *
 */
public class DataImg {
	public String title = "not set";
	public String describe = "not set";
	public String imageUrl = "";
	public long imageSize = 0;
	public String imageMd5 = "not set";

	public static DataImg parse(String jsonStr) {
		DataImg ret = null;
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
	
	public static DataImg parse(JSONObject jsonObj) {
		DataImg ret = null;
		
		try {
			ret = new DataImg();
			
			if(jsonObj.has("title")){
				ret.title = jsonObj.getString("title");
			}
			
			if(jsonObj.has("describe")){
				ret.describe = jsonObj.getString("describe");
			}
						
			if(jsonObj.has("imageUrl")){
				ret.imageUrl = jsonObj.getString("imageUrl");
			}
			
			if(jsonObj.has("imageSize")){
				ret.imageSize = jsonObj.getLong("imageSize");
			}
			
			if(jsonObj.has("imageMd5")){
				ret.imageMd5 = jsonObj.getString("imageMd5");
			}
								
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
}
