/*
 * Sends statistics through LogUploader.upload with the same arguments, so both share one event
 * queue.
 */
package com.welvaren.sdk;

import android.content.Context;

/**
 * 统计日志，与 LogUploader 同一条上报通道
 */
public class StatLogger {

	public static void log(Context context, String code, String msg, String detail, boolean sendNow) {
		LogUploader.upload(context, code, msg, detail, sendNow);
	}
}
