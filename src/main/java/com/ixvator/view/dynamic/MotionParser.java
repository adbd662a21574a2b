/*
 * Builds a sprite's motion group from a JSON array. An entry whose type is header gives the group
 * name, the bound action and the finish targets. Any other entry becomes a SpeedMotion when it has
 * speedXY, else a TimeMotion when it has duration, else it is skipped. Motions and their delays
 * are collected in order, trimmed to the count found and stored on the sprite under the header
 * name. Interpolators are found by class name through reflection, so the JSON name must match a
 * class with a public no-argument or float constructor.
 */
package com.ixvator.view.dynamic;

import android.view.animation.Interpolator;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionParser {

	/**
	 * Missing keys read as empty strings, so a group without a header is stored under the empty
	 * name. A JSONException, such as malformed text or an element that is not an object, stops
	 * parsing but keeps the motions already collected.
	 */
	public static void addMotion(Sprite sprite, String jsonMotions) {
		if (sprite == null) {
			throw new IllegalArgumentException("sprite can not be null!");
		}
		Motion[] motions = new Motion[1000];
		int[] delayTime = new int[motions.length];
		int cnt = 0;
		String motionName = "";
		String finishToAction = null;
		String finishToMotion = null;
		String bindActionNameHeader = null;

		try {
			JSONArray jsonArray = new JSONArray(jsonMotions);
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject motionJson = jsonArray.getJSONObject(i);
				if (motionJson != null) {
					String type = getJsonString(motionJson, "type");
					if (Utils.isNotEmpty(type) && type.equalsIgnoreCase("header")) {
						motionName = "" + getJsonString(motionJson, "name");
						bindActionNameHeader = getJsonString(motionJson,
								"bindActionName");
						finishToAction = getJsonString(motionJson,
								"finishToAction");
						finishToMotion = getJsonString(motionJson,
								"finishToMotion");
					} else {
						String bindActionName = getJsonString(motionJson,
								"bindActionName");

						// Speed is tried first, so an entry holding both speedXY and duration
						// becomes a SpeedMotion that uses duration as its time limit.
						Motion motion = parseSpeedMotion(motionJson);
						if (motion == null) {
							motion = parseTimeMotion(motionJson);
						}

						if (motion != null) {
							motion.bindActionName = bindActionName;
							motions[cnt] = motion;

							// The delay is the wait after this motion expires before the next one
							// starts; a missing or non-integer value gives 0.
							try {
								delayTime[cnt] = Integer.valueOf(motionJson
										.getString("delay"));
							} catch (Exception e) {
								delayTime[cnt] = 0;
							}

							++cnt;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Sprite.SpriteMotion spriteMotion = null;
		if (cnt > 0) {
			// Only the filled slots are copied, so the group's arrays are exactly as long as the
			// motions parsed.
			Motion[] tempMotions = new Motion[cnt];
			int[] tempDelayTime = new int[cnt];
			for (int i = 0; i < cnt; ++i) {
				tempMotions[i] = motions[i];
				tempDelayTime[i] = delayTime[i];
			}

			spriteMotion = sprite.new SpriteMotion(tempMotions, tempDelayTime);
			spriteMotion.bindActionName = bindActionNameHeader;
			spriteMotion.finishToAction = finishToAction;
			spriteMotion.finishToMotion = finishToMotion;
		}
		sprite.addMotions(motionName, spriteMotion);
	}

	private static Motion parseTimeMotion(JSONObject motionJson) {
		String duration = getJsonString(motionJson, "duration");
		TimeMotion result = null;

		if (Utils.isNotEmpty(duration)) {
			String fromXY = getJsonString(motionJson, "fromXY");
			String toXY = getJsonString(motionJson, "toXY");
			String deltaXY = getJsonString(motionJson, "deltaXY");

			result = new TimeMotion(fromXY, toXY, deltaXY, duration);
			fillInterpolator(result, motionJson);
		}
		return result;
	}

	private static Motion parseSpeedMotion(JSONObject motionJson) {
		SpeedMotion result = null;
		String speedXY = getJsonString(motionJson, "speedXY");
		if (Utils.isNotEmpty(speedXY)) {
			String resistance = getJsonString(motionJson, "resistance");
			String stopIfHit = getJsonString(motionJson, "stopIfHit");
			String duration = getJsonString(motionJson, "duration");

			result = new SpeedMotion(speedXY, resistance);
			if (Utils.isNotEmpty(duration)) {
				result.setDuration(Long.valueOf(duration));
			}

			if ("true".equalsIgnoreCase(stopIfHit)) {
				result.stopIfHit = true;
			}

			fillInterpolator(result, motionJson);

		}
		return result;
	}

	/**
	 * Returns the empty string instead of throwing when the key is absent, so callers can treat
	 * absence and emptiness alike.
	 */
	private static String getJsonString(JSONObject json, String name) {
		String result = "";
		try {
			result = json.getString(name);
		} catch (JSONException e) {
		}
		return result;
	}

	private static void fillInterpolator(Motion result, JSONObject motionJson) {
		try {
			// Without an interpolator key the motion keeps the interpolator it already has; a name
			// that cannot be resolved sets null.
			String interpolator = motionJson.getString("interpolator");
			result.setInterpolator(MotionParser.getInterpolator(interpolator));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Interpolator getInterpolator(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}

		// Accepts "Name" or "Name,factor" once spaces are removed: "AccelerateInterpolator, 2"
		// gives the name AccelerateInterpolator and factor 2.0, which goes to the float
		// constructor. A factor that cannot be parsed stays VAL_NOT_SET, and the no-argument
		// constructor is used instead.
		s=s.replace(" ", "");
		String[] val=s.split(",");
		String interpolatorName=val[0];
		//未设置参数时的标记值
		float factor=Utils.VAL_NOT_SET;
		try {
			if(val.length>1) {
				factor=Float.valueOf(val[1]);
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		String[] prefixes={"android.view.animation.", "com.ixvator.view.dynamic."};
		Interpolator interpolator = null;
		
		// The Android package is tried before the local one. The first class that loads and
		// constructs wins, and null is returned when both fail.
		for (int i = 0; i < prefixes.length; i++) {
			try {
				Class<?> cls = Class.forName(prefixes[i]+interpolatorName);
				if(factor!=Utils.VAL_NOT_SET) {
					Constructor<?> ctr=cls.getConstructor(new Class[]{float.class});
					interpolator=(Interpolator) ctr.newInstance(factor);
				}else {
					interpolator = (Interpolator) cls.newInstance();
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return interpolator;
	}
}
