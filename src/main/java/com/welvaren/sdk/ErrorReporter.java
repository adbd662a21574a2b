/*
 * Passes a caught exception to SLog.e for the local error log.
 */
package com.welvaren.sdk;

import com.welvaren.sdk.utils.SLog;

/**
 * 异常记录到本地错误日志
 */
public class ErrorReporter {

	public static void report(Exception e) {
		SLog.e(e);
	}
}
