/*
 * Reads a JSON array of event objects and registers each one with an EventAction in array order.
 * The keys are event, params, action and motion.
 */
package com.ixvator.view.dynamic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {


	/**
	 * A missing or unreadable key gives null instead of an exception.
	 */
	private static String getJsonString(JSONObject jsonObject,
			String name) {
	String result = null;
	try {
		result = jsonObject.getString(name);
	} catch (JSONException e) {
	}
	return result;
}

	public static void addEvent(EventAction events, String eventAll) {
		if (events == null) {
            throw new IllegalArgumentException("events can not be null!");
		}
		try {
			// A parse error is only printed. Entries registered before the error remain, and the
			// rest are skipped.
			JSONArray jsonArray = new JSONArray(eventAll);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					String eventName = getJsonString(jsonObject, "event");
					// Objects with no event name are skipped.
					if (!Utils.isEmpty(eventName)) {
						String params = getJsonString(jsonObject, "params");
						String action = getJsonString(jsonObject, "action");
						String motion = getJsonString(jsonObject, "motion");
						events.addEventAction(eventName, params, action, motion);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
