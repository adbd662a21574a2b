/*
 * Parses the top-level assistant configuration JSON into a ConfigAll. The "property" and
 * "metaData" objects go to DataProperty and DataMeta, and each "config" string goes to
 * EventItem.parse. Unlike the Data* parsers, a JSONException here yields null rather than a partly
 * filled object. So a missing or mistyped "isShow", "property", "metaData" or "config" makes parse
 * return null, while "canHide" is optional and defaults to 1.
 */
package com.welvaren.sdk.assistant.entity;

import com.welvaren.sdk.utils.SLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据实体类
 *
 */
public class ConfigAll {

	public int isShow = 0;
	public int canHide = 1;
	public DataProperty dataProperty = null;
	public DataMeta dataMeta = null;
	public ArrayList<EventItem> menu = null;

	public static ConfigAll parse(String jsonStr) {
		ConfigAll ret = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			ret = parse(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		
		return ret;
	}
	
	public static ConfigAll parse(JSONObject jsonObj) {
		ConfigAll ret = null;
		
		try {
			ret = new ConfigAll();
			ret.isShow = jsonObj.getInt("isShow");
			
			//properties
			ret.dataProperty = DataProperty.parse(jsonObj.getJSONObject("property"));
			
			//meta
			ret.dataMeta =  DataMeta.parse(jsonObj.getJSONObject("metaData"));
			
			JSONArray array = jsonObj.getJSONArray("config");
			ret.menu = new ArrayList<EventItem>();
			for(int i = 0; i < array.length(); i++){
				// Entries are strings. Ones that EventItem.parse returns null for are dropped, so
				// menu can be shorter than the array.
				EventItem item = EventItem.parse(array.getString(i));
				if(item != null){
					ret.menu.add(item);
				}	
			}
			if(jsonObj.has("canHide")){
				ret.canHide = jsonObj.getInt("canHide");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
			ret = null;
		}
		
		return ret;
	}
}
