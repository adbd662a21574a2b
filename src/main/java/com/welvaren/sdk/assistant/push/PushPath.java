package com.welvaren.sdk.assistant.push;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PushPath {
	private static String DB_PATH_DATA;
	private static String IMG_PATH_DATA;
	/**
	 * These defaults apply only until init runs; they are computed when the class loads.
	 */
	private static String DB_PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvaren/push/bin/";
	private static String IMG_PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvaren/push/image/";

	private static boolean hasInit = false;

	public static void init(Context context) {
		// Only the first call decides the paths; later contexts are ignored.
		if (hasInit) return;
		String pkgname = ""+context.getPackageName();
		String pkgname_path = "/welvaren/push/" + pkgname + "/bin/";
		String image_path = "/welvaren/push/image/";
		String path = "";
		// Fall back to the app's data directory when external storage is not mounted
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			// This ends in "/", so the joined path has a double slash, e.g.
			// "/data/data/com.x//welvaren/push/com.x/bin/", which File accepts.
			path = "/data/data/" + context.getPackageName()+"/";
		}
		DB_PATH_SD = path + pkgname_path;
		IMG_PATH_SD = path + image_path;
		File file_bin = new File(DB_PATH_SD);
		// A failed mkdirs is not reported; later file operations will fail instead.
		if (!file_bin.exists()) file_bin.mkdirs();
		File file_image = new File(IMG_PATH_SD);
		if (!file_image.exists()) file_image.mkdirs();
		hasInit = true;
	}

	public static String getSDPathDB() {
		return DB_PATH_SD;
	}

	public static String getSDPathImg() {
		return IMG_PATH_SD;
	}
}
