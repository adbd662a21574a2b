package com.welvaren.sdk.base.util;

/**
 * SDK 工具类
 */
public class SdkUtil {
}
