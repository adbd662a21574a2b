/*
 * Each lookup goes to AssisBaseLanguageUtils.getValue with the key unchanged.
 */
package com.welvaren.sdk;

/**
 * 多语言文本：按中文原文查语言包，没有译文时返回原文
 */
public class LocalizedStrings {

	public static String get(String key) {
		return AssisBaseLanguageUtils.getValue(key);
	}
}
