package com.welvaren.sdk.utils;

import com.ixvator.view.dynamic.Utils;

/**
 * Null-or-empty checks, the same as the ads module's Utils.
 */
public class TextUtil {
	public static boolean isEmpty(String str) {
		return Utils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return Utils.isNotEmpty(str);
	}
}
