/*
 * Static helpers that need init called first: it keeps the context for resource lookups,
 * initializes Config and copies its screen size into layoutWidth and layoutHeight.
 */
package com.welvaren.sdk.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welvaren.sdk.assistant.Config;

/**
 * 尺寸与图片：界面尺寸取整个屏幕，dp 换算和 SDK 图片（files 目录优先，再 assets，支持 .9.png）交给 Config
 */
public class DimenUtil {

	private static Context mContext;

	public static int layoutWidth = 0;
	public static int layoutHeight = 0;

	public static void init(Context context) {
		mContext = context;
		Config.init(context);
		// Copied once, so these fields keep the size read at init.
		layoutWidth = Config.screenWidth;
		layoutHeight = Config.screenHeight;
	}

	public static int dpToPx(float dp) {
		return Config.dpiToPx(dp);
	}

	public static int dip2px(float dp) {
		return Config.dpiToPx(dp);
	}

	/**
	 * SDK 图片，不存在时为 null
	 */
	public static Drawable getDrawable(String fileName) {
		return Config.getDrawable(fileName);
	}

	/**
	 * 游戏自带的同名 drawable 资源（去掉扩展名），没有时为 null
	 */
	public static Drawable findDrawable(String fileName) {
		// Drops everything from the first dot, so "coin.9.png" looks up "coin"; getIdentifier
		// gives 0 when no such drawable exists.
		int id = mContext.getResources().getIdentifier(fileName.replaceFirst("\\..*$", ""), "drawable",
				mContext.getPackageName());
		return id == 0 ? null : mContext.getResources().getDrawable(id);
	}

	/**
	 * 商品图片：先找游戏资源，再找 SDK 图片
	 */
	public static Drawable getImageDrawable(String fileName) {
		Drawable d = findDrawable(fileName);
		return d == null ? getDrawable(fileName) : d;
	}
}
