/*
 * Creates a directory, with any missing parents, only when nothing exists at that path.
 */
package com.welvaren.sdk.utils;

import java.io.File;

public class FileUtil {
	/** 目录不存在时创建 */
	public static void checkDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
