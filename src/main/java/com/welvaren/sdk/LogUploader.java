/*
 * Queues an event with SEventLog and, when asked, sends the queue at once.
 */
package com.welvaren.sdk;

import android.content.Context;

import com.welvaren.sdk.utils.SEventLog;

/**
 * 上报日志：记入事件日志队列，sendNow 为 true 时立即发送
 */
public class LogUploader {

	public static void upload(Context context, String code, String msg, String detail, boolean sendNow) {
		// The event is recorded before sending, so an immediate send includes it.
		SEventLog.record(context, code, msg, detail);
		if (sendNow) {
			SEventLog.send(context);
		}
	}
}
