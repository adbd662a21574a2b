/*
 * md5 and md5sum both digest with MD5 and format through hex; md5 hashes a string's UTF-8 bytes,
 * and md5sum streams a file in 8 KB chunks.
 */
package com.welvaren.sdk.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex digits.
 */
public class CyptoUtil {
	public static String md5(String str) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 文件的md5，读取失败时返回空串 */
	public static String md5sum(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String hex(byte[] digest) {
		// %032x restores the leading zeros the positive BigInteger drops, so a digest starting
		// with byte 0x0a still prints "0a".
		return String.format("%032x", new BigInteger(1, digest));
	}
}
