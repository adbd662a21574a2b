/*
 * Parses a notice record from JSON, converting its second-based times to milliseconds. "showCount"
 * is the only required key. If it is missing, the caught exception still leaves the earlier fields
 * set and showCount at 0.
 */
package com.welvaren.sdk.assistant.entity;

import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNotice {
	public int id;
	public long startTime;// 公告开始时间 毫秒级别
	public long updateTime;// 公告更新时间 毫秒级别
	public long expiredTime;// 公告结束时间 毫秒级别
	/**
	 * parse never sets this field, so a parsed notice has it null.
	 */
	public String severId;// 游戏区服Id
	public String url = "";// 公告显示的 url 地址
	public int showCount;// 公告展示次数

	public static DataNotice parse(String jsonStr) {
		DataNotice ret = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			ret = parse(jsonObj);

		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		return ret;
	}

	public static DataNotice parse(JSONObject jsonObj) {
		DataNotice ret = null;

		try {
			ret = new DataNotice();

			if (jsonObj.has("id")) {
				ret.id = jsonObj.getInt("id");
			}
			if (jsonObj.has("startTime")) {
				// Multiplying by 1000 turns seconds into milliseconds, e.g. 60 becomes 60000.
				ret.startTime = jsonObj.getLong("startTime") * 1000;
			}
			if (jsonObj.has("updateTime")) {
				ret.updateTime = jsonObj.getLong("updateTime") * 1000;
			}
			if (jsonObj.has("expiredTime")) {
				ret.expiredTime = jsonObj.getLong("expiredTime") * 1000;
			}

			if (jsonObj.has("url")) {
				ret.url = jsonObj.getString("url");
			}

			ret.showCount = jsonObj.getInt("showCount");

		} catch (JSONException e) {
			e.printStackTrace();
			SLog.e(e);
		}

		return ret;
	}
}
