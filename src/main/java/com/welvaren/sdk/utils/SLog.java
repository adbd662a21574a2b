/*
 * Appends exception stack traces, each under a timestamp header, to a text file under
 * .gamesdk/sdklog on external storage, and lets callers read the whole file back or delete it.
 * When given a context, init prefixes the file name with the package name; calls made before init
 * use the bare name.
 */
package com.welvaren.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

public class SLog {
	// 保存的文件名
	private static String SAVE_FILE = "assiserr";
	private static final String SAVE_FILE_NAME = "assiserr";
	private static final String SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.gamesdk/sdklog/";

	static {
		// Creates the log folder once when the class loads; failures are only printed.
		try {
			File folder = new File(SAVE_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void init(Context context) {
		if (context != null) {
			try {
				SAVE_FILE = context.getPackageName() + "." + SAVE_FILE_NAME;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void e(Exception e) {
		saveException(e);
	}

	// 拿到保存在本地的错误文件内容
	public static String getSave() {
		String path = SAVE_PATH + SAVE_FILE;
		String ret = "";
		try {
			// Mode "rw" creates an empty file when none exists, and any IOException yields an
			// empty string. The bytes decode with the platform default charset.
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			byte[] buf = new byte[(int) file.length()];
			file.read(buf);
			ret = new String(buf);
			file.close();
		} catch (IOException e) {
		}
		return ret;
	}
	
	//清除本地保存的错误文件
	public static void clearSave() {
		String path = SAVE_PATH + SAVE_FILE;

		File file = new File(path);
		if (file.exists()) 
		    file.delete();
	}

	private static void saveException(Exception e) {
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			File logFile = new File(SAVE_PATH+SAVE_FILE);
			// A file over 61440 bytes is deleted, so writing restarts from empty.
			if (logFile.exists() && logFile.length() > 1024 * 60) {
				logFile.delete();
			}
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			pw.println("===== " + new Date().toLocaleString() + " =====");
			e.printStackTrace(pw);
			pw.close();
			fw.close();
		} catch (Exception ex) {
			if (pw != null) pw.close();
			if (fw != null) try {
				fw.close();
			} catch (IOException iex) {
			}
			return;
		} finally {
			if (pw != null) pw.close();
			if (fw != null) try {
				fw.close();
			} catch (IOException iex) {
			}
		}
	}
}
