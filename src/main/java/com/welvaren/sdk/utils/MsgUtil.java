/*
 * Shows a short Toast; LogUtil.toast routes through here while dev logging is on.
 */
package com.welvaren.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user.
 */
public class MsgUtil {
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
