/*
 * Saves and reads one counter of strong bind warnings in a private SharedPreferences file; the
 * read returns 0 when the counter was never set.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.content.SharedPreferences;

public class WarnCtrl {
	private static final String PREFER_FILE = "ssjjsdk_warn";
	private static final String KEY_STRONG_WARN_CNT = "key_strong_warn_cnt";
	
	public static void setBindStrongWarnCnt(Context ctx, int cnt) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
		// commit writes the value synchronously, and it survives app restarts.
		pref.edit()
		.putInt(KEY_STRONG_WARN_CNT, cnt)
		.commit();
	}
	
	public static int getBindStrongWarnCnt(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
		return pref.getInt(KEY_STRONG_WARN_CNT, 0);
	}
}
