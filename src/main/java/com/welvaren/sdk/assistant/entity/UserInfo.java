/*
 * Carries a signed-in user's session values as strings and moves them to and from JSONObject and
 * Bundle, using the field names as keys. The JSON parse fills any absent key with "", while the
 * Bundle parse stores whatever Bundle.getString returns, which is null for an absent key. Both
 * writers prefix "", so a null field goes out as the text "null". The two flag fields hold "1" for
 * true.
 */
package com.welvaren.sdk.assistant.entity;

import android.os.Bundle;

import com.welvaren.sdk.utils.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String suid = "0";
	public String username = "";
	public String access_token = "";

	public String autoStr = "";
	public String scope = "";
	public String timestamp = "";
	public String expires_in = "";
	public String signStr = "";

	public String targetServerId = "";
	public String comeFrom = "";
	public String verifyToken = "";
	
	public String isTempAccount = "";
	public String bindPhone = "";
	
	/**
	 * 是否是临时登录用户
	 */
	public boolean isTempAccount() {
		// Comparing from the literal keeps a null field, possible after the Bundle parse, from
		// throwing; any value other than "1", such as "true", reads as false.
		return "1".equals(isTempAccount);
	}
	
	/**
	 * 判断用户是否绑定了手机号
	 */
	public boolean hasBindPhone() {
		return "1".equals(bindPhone);
	}

	public boolean isAvailable() {
		if (TextUtil.isNotEmpty(suid)
				&& TextUtil.isNotEmpty(username)
				&& TextUtil.isNotEmpty(access_token)) {
			return true;
		} else
			return false;
	}

	public static UserInfo parse(JSONObject jo) {
		UserInfo ret = new UserInfo();
		// The do/while(false) block only serves as a break target so that a null input returns
		// null.
		do {
			if (jo == null) {
				ret = null;
				break;
			}
			try {
				ret.suid = getString(jo, "suid");
				ret.username = getString(jo, "username");
				ret.access_token = getString(jo, "access_token");

				ret.autoStr = getString(jo, "autoStr");
				ret.scope = getString(jo, "scope");
				ret.timestamp = getString(jo, "timestamp");
				ret.expires_in = getString(jo, "expires_in");
				ret.signStr = getString(jo, "signStr");

				ret.targetServerId = getString(jo, "targetServerId");
				ret.comeFrom = getString(jo, "comeFrom");
				ret.verifyToken = getString(jo, "verifyToken");
				ret.isTempAccount = getString(jo, "isTempAccount");
				ret.bindPhone = getString(jo, "bindPhone");
			} catch (JSONException e) {
				e.printStackTrace();
				ret = null;
			}
		} while (false);
		return ret;
	}

	public static UserInfo parse(Bundle bundle) {
		UserInfo ret = new UserInfo();
		do {
			if (bundle == null) {
				ret = null;
				break;
			}
			// An absent key replaces the default with null, so suid becomes null rather than "0".
			ret.suid = bundle.getString("suid");
			ret.username = bundle.getString("username");
			ret.access_token = bundle.getString("access_token");

			ret.autoStr = bundle.getString("autoStr");
			ret.scope = bundle.getString("scope");
			ret.timestamp = bundle.getString("timestamp");
			ret.expires_in = bundle.getString("expires_in");
			ret.signStr = bundle.getString("signStr");

			ret.targetServerId = bundle.getString("targetServerId");
			ret.comeFrom = bundle.getString("comeFrom");
			ret.verifyToken = bundle.getString("verifyToken");
			ret.isTempAccount = bundle.getString("isTempAccount");
			ret.bindPhone = bundle.getString("bindPhone");
		} while (false);
		return ret;
	}

	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			// Concatenation with "" turns a null field into "null": a Bundle lacking suid, parsed
			// and then written here, gives "suid":"null", which parse(JSONObject) then reads back
			// as that text.
			ret.put("suid", "" + this.suid);
			ret.put("username", "" + this.username);
			ret.put("access_token", "" + this.access_token);

			ret.put("autoStr",  "" + this.autoStr);
			ret.put("scope", "" + this.scope);
			ret.put("timestamp", "" + this.timestamp);
			ret.put("expires_in", "" + this.expires_in);
			ret.put("signStr", "" + this.signStr);

			ret.put("targetServerId", "" + this.targetServerId);
			ret.put("comeFrom", "" + this.comeFrom);
			ret.put("verifyToken", "" + verifyToken);
			ret.put("isTempAccount", "" + this.isTempAccount);	
			ret.put("bindPhone", "" + this.bindPhone);	
		} catch (JSONException e) {
			// Errors are only printed, so the caller gets whatever keys were put before the
			// failure.
			e.printStackTrace();
		}
		return ret;
	}

	public Bundle toBundle() {
		Bundle ret = new Bundle();
		ret.putString("suid", "" + this.suid);
		ret.putString("username", "" + this.username);
		ret.putString("access_token", "" + this.access_token);

		ret.putString("autoStr", "" + this.autoStr);
		ret.putString("scope", "" + this.scope);
		ret.putString("timestamp", "" + this.timestamp);
		ret.putString("expires_in", "" + this.expires_in);
		ret.putString("signStr", "" + this.signStr);

		ret.putString("targetServerId", "" + this.targetServerId);
		ret.putString("comeFrom", "" + this.comeFrom);
		ret.putString("verifyToken", "" + verifyToken);
		ret.putString("isTempAccount", "" + this.isTempAccount);	
		ret.putString("bindPhone", "" + this.bindPhone);	
		return ret;
	}

	private static String getString(JSONObject jo, String name)
			throws JSONException {
		// Absent keys give "" rather than a thrown exception, so parse(JSONObject) only fails on a
		// value that getString rejects.
		String ret = "";
		if (jo.has(name)) {
			ret = jo.getString(name);
		}
		return ret;
	}
}
