package com.welvaren.sdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log output. i always logs; dev logs and toast shows only after openDevLog(true).
 */
public class LogUtil {
	private static boolean isDevLog = false;

	public static void openDevLog(boolean isOpen) {
		isDevLog = isOpen;
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void dev(String tag, String msg) {
		if (isDevLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** 调试提示，仅在开发日志打开时显示 */
	public static void toast(Context context, String msg) {
		if (isDevLog) {
			MsgUtil.toast(context, msg);
		}
	}
}
