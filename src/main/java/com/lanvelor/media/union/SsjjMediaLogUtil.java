/*
 * Writes info logs under the tag SsjjMedia only while SsjjMediaConfig.isLog is true.
 */
package com.lanvelor.media.union;

import android.util.Log;

import com.lanvelor.media.config.SsjjMediaConfig;

public class SsjjMediaLogUtil {
	public static void i(String msg) {
		if (SsjjMediaConfig.isLog) {
			Log.i("SsjjMedia", msg);
		}
	}
}
