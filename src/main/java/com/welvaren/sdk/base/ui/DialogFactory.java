/*
 * Gives one shared way to make the SDK's dialogs; WebViewDialog builds its page dialog here.
 */
package com.welvaren.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * 全屏、无标题栏、透明背景的对话框
 */
public class DialogFactory {

	public static Dialog create(Context context) {
		return new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
}
