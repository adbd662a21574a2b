package com.welvaren.sdk;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's private files directory.
 */
public class AssisUtility {
	/** 删除文件或整个目录 */
	public static void deleteFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	/** 应用私有 files 目录下名为 name 的路径 */
	public static String getDirFilePath(Context context, String name) {
		return context.getFilesDir().getAbsolutePath() + "/" + name;
	}
}
