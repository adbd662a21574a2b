/*
 * Reads a JSON array of action entries and applies each one to a Sprite. An entry whose type is
 * "header" sets the sprite's frame geometry through setSize. Any other entry with an actionName
 * registers a frame animation through sprite.addAction, then fills in the returned SpriteAction's
 * show and hide lists, its follow-up action and motion, and its duration. Values are read as
 * strings and converted by Utils helpers. A JSONException ends processing at that point, but
 * entries applied before it stay applied.
 */
package com.ixvator.view.dynamic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionParser {

	/**
	 * Returns the key's string, or an empty string if getString throws JSONException, so a missing
	 * key is treated like an empty one.
	 */
	private static String getJsonString(JSONObject json, String key) {
		String val = "";
		try {
			val = json.getString(key);
		} catch (JSONException e) {
		}
		return val;
	}

	/*
	 * { "type": "header" "frameStartXY": "10,10", "frameWH": "80,80",
	 * "frameRateWH": "1/160,1/107" }, { "actionName": "feiji_move",
	 * "startShowSpriteName": "@dist,@star", "startHideSpriteName": "@frame",
	 * "endShowSpriteName": "@star", "endHideSpriteName": "@dist", "frameArray":
	 * "0,1,2,3,4,5,6", "frameDelay": "60", "duration": 10000, "repeatAt": 0,
	 * "finishToAction": "feiji_boom", "finishToMotion": "feijiMotion" }
	 */

	public static void addAction(Sprite sprite, String actionArray) {

		if (sprite == null) {
			throw new IllegalArgumentException("sprite can not be null!");
		}

		try {

			JSONArray actionArr = new JSONArray(actionArray);

			// getJSONObject throws if an element is not an object, which aborts the whole loop
			// through the outer catch.
			for (int i = 0; i < actionArr.length(); i++) {
				JSONObject action = actionArr.getJSONObject(i);

				if (action != null) {

					String type = getJsonString(action, "type");
					String actionName = getJsonString(action, "actionName");

					// Normalizes type to "" when Utils.isEmpty reports it empty, so the
					// equalsIgnoreCase call below always has a value to work on.
					type = Utils.isEmpty(type) ? "" : type;

					// An entry typed "header" goes only down this branch, even if it also carries
					// an actionName.
					if (type.equalsIgnoreCase("header")) {
						// 框架信息

						String frameStartXY = getJsonString(action, "frameStartXY");
						String frameWH = getJsonString(action, "frameWH");
						String frameRateWH = getJsonString(action, "frameRateWH");

						// Each pair is read by index 0 and 1. Start and size fall back to 0, and
						// the rate falls back to 1.
						float fsx = Utils.parseVal(sprite, frameStartXY, 0, 0f);
						float fsy = Utils.parseVal(sprite, frameStartXY, 1, 0f);

						float sw = Utils.parseVal(sprite, frameWH, 0, 0f);
						float sh = Utils.parseVal(sprite, frameWH, 1, 0f);

						float frw = Utils.parseVal(sprite, frameRateWH, 0, 1f);
						float frh = Utils.parseVal(sprite, frameRateWH, 1, 1f);

						sprite.setSize(fsx, fsy, sw, sh, frw, frh);

					} else if (Utils.isNotEmpty(actionName)) {
						// 动作动画

						String startShowSpriteName = getJsonString(action, "startShowSpriteName");
						// 动画开始时显示的子精灵（根据名称ID），如："@dist,@star"
						String startHideSpriteName = getJsonString(action, "startHideSpriteName");
						// 动画开始时隐藏的子精灵（根据名称ID）
						String endShowSpriteName = getJsonString(action, "endShowSpriteName");
						// 动画完成时显示的子精灵（根据名称ID）
						String endHideSpriteName = getJsonString(action, "endHideSpriteName");
						// 动画完成时隐藏的子精灵（根据名称ID）

						String finishToMotion = getJsonString(action, "finishToMotion");
						// 动作完成后运行的Motion
						String finishToAction = getJsonString(action, "finishToAction");
						// 动作完成后运行的下一个动作

						String duration = getJsonString(action, "duration");
						// 动作持续的时间

						String frameArray = getJsonString(action, "frameArray");
						String frameDelay = getJsonString(action, "frameDelay");
						String repeatAt = getJsonString(action, "repeatAt");
						// 动画重复的次数

						int[] frameArr = Utils.parseArray(frameArray, 0, 0);
						int[] frameDelays = Utils.parseArray(frameDelay, 0, 0);

						// The cast truncates toward zero, so a parsed 2.7 becomes 2 repeats.
						int repeats = (int) Utils.parseVal(sprite, repeatAt, 0, 0f);

						// Short delay lists are padded with their last value. For example, frames
						// "0,1,2,3" with delays "60,80" become {60,80,80,80}. Extra delays beyond
						// the frame count are kept unchanged.
						if (frameDelays.length < frameArr.length) {
							// 如果没指定太多的时延，补吧
							int k = 0;
							int[] filledDelays = new int[frameArr.length];
							for (k = 0; k < frameDelays.length; k++) {
								filledDelays[k] = frameDelays[k];
							}
							for (; k < frameArr.length; k++) {
								filledDelays[k] = frameDelays[frameDelays.length - 1];
							}
							frameDelays = filledDelays;
						}

						Sprite.SpriteAction sa = sprite.addAction(
								actionName, frameArr, frameDelays, repeats);

						// Comma-separated names become arrays, so "@dist,@star" gives
						// {"@dist","@star"}.
						sa.startShowSpriteName = Utils.trim(startShowSpriteName).split(",");
						sa.startHideSpriteName = Utils.trim(startHideSpriteName).split(",");

						sa.endShowSpriteName = Utils.trim(endShowSpriteName).split(",");
						sa.endHideSpriteName = Utils.trim(endHideSpriteName).split(",");

						sa.finishToAction = Utils.trim(finishToAction);
						sa.finishToMotion = Utils.trim(finishToMotion);

						// Duration is overwritten only when present, so otherwise the value set by
						// addAction stays.
						if (Utils.isNotEmpty(duration)) {
							sa.duration = Long.valueOf(duration);
						}

					}

				}
			}

		} catch (JSONException e) {
			// Errors are only printed, so the caller cannot tell that parsing stopped early.
			e.printStackTrace();
		}

	}

}
