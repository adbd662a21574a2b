/*
 * Keeps the push on/off choice as a marker file in PushPath's data directory: if the file exists,
 * push is disabled, so a missing file means enabled. Both methods read the path when called, and
 * PushPath.init changes that path, so a call before init uses the default location.
 */
package com.welvaren.sdk.assistant.push;

import java.io.File;
import java.io.IOException;

/**
 * 推送配置
 */
public class PushConfig {

	private final static String PUSH_ENABLE_NAME = "push.disable";

	/**
	 * 设置是否接受推送消息，开发者可调用该接口管理推送服务的启停
	 * @param enable 是否接受推送消息
	 */
	public static void setEnable(boolean enable) {
		File enableFile = new File(PushPath.getSDPathDB(), PUSH_ENABLE_NAME);
		if (enableFile.exists()) {
			if (enable) {
				enableFile.delete();
			}
		} else {
			if (!enable) {
				try {
					// Creates the parent directories first, since createNewFile fails when they
					// are missing.
					enableFile.getParentFile().mkdirs();
					enableFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用户是否设置开启推送服务
	 */
	public static boolean isEnable() {
		File enableFile = new File(PushPath.getSDPathDB(), PUSH_ENABLE_NAME);
		return !enableFile.exists();
	}
}
