/*
 * Writes SDK debug messages to Android's info log under SDKDebug.
 */
package com.ssj.ssjsdklib;

import android.util.Log;

public class SDKDebug {
	public static void Log(String msg) {
		Log.i("SDKDebug", msg);
	}
}
