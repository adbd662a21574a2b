/*
 * Shows an alert with a title, a message and one localized button, which only closes it.
 */
package com.welvaren.sdk;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框
 */
public class DialogUtil {

	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(LocalizedStrings.get("我知道了"), null).show();
	}
}
