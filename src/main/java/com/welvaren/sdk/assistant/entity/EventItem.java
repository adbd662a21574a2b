/*
 * Parses one event entry made of an icon id, a type string and a payload whose shape depends on
 * the type. The type is matched ignoring case, and the matching branch hands eventData to that
 * type's parser and stores the result as Object, so callers must cast by eventType. SHARE_IMG and
 * any unmatched type, SHOW_CLOSE included, leave eventData null.
 */
package com.welvaren.sdk.assistant.entity;

import com.welvaren.sdk.ads.DataAds;
import com.welvaren.sdk.utils.SLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 具体事件数据 */
public class EventItem {
	public String eventType = "";// 事件类型
	/**
	 * Left as "" only when parsing throws before the final assignment.
	 */
	public Object eventData = "";// 事件数据，见eventType
	public int iconId;// 图标Id			
	
	public static EventItem parse(String json) {
		EventItem ret = null;
		try {
			JSONObject jb = new JSONObject(json);
			ret = parse(jb);
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
	public static EventItem parse(JSONObject json) {
		EventItem ret = null;
		try {
			ret = new EventItem();
			// Caught on its own so a missing or non-integer iconId falls back to 0 instead of
			// ending the parse.
			try {
				ret.iconId = json.getInt("iconId");
			} catch(Exception e) {
				e.printStackTrace();
				ret.iconId = 0;
			}
			// A missing eventType throws to the outer catch, returning an item whose eventType and
			// eventData are both still "".
			ret.eventType = json.getString("eventType");
			Object data = null;
			if ("SHARE_LINK".equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataGame.parse(jo);
			} else if ("SHARE_IMG".equalsIgnoreCase(ret.eventType)) {
				data = null;
			} else if ("SHOW_WEB".equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataWeb.parse(jo);
			} else if ("SHOW_OCS".equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataOcs.parse(jo);
			} else if ("SHOW_NOTICE".equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataNotice.parse(jo);
			} else if ("SHOW_IMG".equalsIgnoreCase(ret.eventType)) {
				JSONArray ja = json.getJSONArray("eventData");
				ArrayList<DataImg> list = new ArrayList<DataImg>();
				// Null results are dropped, so three array entries with one that fails to parse
				// give a list of two.
				for (int i = 0; i < ja.length(); i++) {
					DataImg parse = DataImg.parse(ja.getJSONObject(i));
					if (parse != null) {
						list.add(parse);
					}
				}
				data = list;
			} else if ("SHOW_PAY".equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataPay.parse(jo);
			} else if (EventType.SHOW_ADS.equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataAds.parse(jo);
			} else if (EventType.SHOW_SOCIETY.equalsIgnoreCase(ret.eventType)) {
				JSONObject jo = json.getJSONObject("eventData");
				data = DataSociety.parse(jo);
			} 
			ret.eventData = data;
		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}
}
