// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the token the Graph
// stand-in issued at login; the current one is kept in the app's preferences as the SDK's token
// cache, so setCurrentAccessToken(null) clears that cache.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessToken {
	private static AccessToken current;
	private static SharedPreferences cache;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
		if (cache != null) {
			cache.edit().putString("token", accessToken == null ? null : accessToken.token).commit();
		}
	}

	static void loadCache(Context context) {
		cache = context.getSharedPreferences("com.facebook.AccessToken", Context.MODE_PRIVATE);
		String token = cache.getString("token", null);
		current = token == null ? null : new AccessToken(token);
	}
}
