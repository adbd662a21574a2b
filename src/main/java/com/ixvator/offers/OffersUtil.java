/*
 * Passes hashing, hex encoding and network queries on to AdsUtil and the welvaren NetUtil, and
 * adds one local hex decoder.
 */
package com.ixvator.offers;

import android.content.Context;

import com.ixvator.net.AdsUtil;
import com.welvaren.sdk.utils.NetUtil;

/**
 * Hashing, hex and phone-network helpers of the offer wall.
 */
public class OffersUtil {
	/** 32位小写md5（签名与下载文件名） */
	public static String md5(String str) {
		return AdsUtil.md5(str).toLowerCase();
	}

	public static String byte2hex(byte[] data) {
		return AdsUtil.convertToHex(data);
	}

	/** byte2hex 的逆运算，输入为十六进制字符串的 ASCII 字节 */
	public static byte[] hex2byte(byte[] hex) {
		byte[] data = new byte[hex.length / 2];
		for (int i = 0; i < data.length; i++) {
			// Two hex characters make one byte, high nibble first; e.g. the ASCII bytes of "3f"
			// give 0x3F. An odd last character is dropped by the hex.length / 2 above.
			data[i] = (byte) (Character.digit(hex[2 * i], 16) << 4 | Character.digit(hex[2 * i + 1], 16));
		}
		return data;
	}

	public static String getNM(Context context) {
		return NetUtil.getNetworkName(context);
	}

	public static String getMno(Context context) {
		return NetUtil.getMno(context);
	}
}
