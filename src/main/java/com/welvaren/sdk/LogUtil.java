package com.welvaren.sdk;

/**
 * Log entry for the payment code; hands on to com.welvaren.sdk.utils.LogUtil.
 */
public class LogUtil {
	public static void log(String tag, String msg) {
		com.welvaren.sdk.utils.LogUtil.i(tag, msg);
	}
}
