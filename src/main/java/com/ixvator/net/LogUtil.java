package com.ixvator.net;

import android.util.Log;

/**
 * Log output of the ads and offer-wall code; dev follows the SDK's dev-log switch.
 */
public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void dev(String tag, String msg) {
		com.welvaren.sdk.utils.LogUtil.dev(tag, msg);
	}
}
