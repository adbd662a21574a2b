/*
 * Records named groups of timestamps to measure how long steps take. start replaces a group's list
 * with one item and truncates that group's file. toc appends an item carrying the milliseconds
 * since the previous one and appends a matching line to the file. getFormatStr builds a report
 * with a total and marks the group as logged for hasLog. Groups live in two static maps shared by
 * every caller, and each group's file name includes the package name given to init, or only the
 * group name before init.
 */
package com.welvaren.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class TimeLog {
	
	private static final String TAG = "time_line";
	// 是否进行记录
	private static boolean isRecord = true;
	// 是否保存到文件,默认是开启的
	private static boolean isSaveToFile = true;

	/**
	 * With this false, no Log output is written; only the files and the in-memory lists are kept.
	 */
	private static boolean isLog = false;
	
	private static Context mContext = null;

	private static final String SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.gamesdk/sdklog/";

	static {
		try {
			File folder = new File(SAVE_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static HashMap<String,ArrayList<TimeItem>> mLogMap; 
	private static HashMap<String,Boolean> mHasLogMap;
	
	static{
		mLogMap = new HashMap<String, ArrayList<TimeItem>>();
		mHasLogMap = new HashMap<String, Boolean>();
	}
	
	public static void init(Context context){
		mContext = context;
	}
	
	/**
	 * time is wall-clock milliseconds; delta is milliseconds since the previous item in its group
	 * and stays 0 for the first item.
	 */
	public static class TimeItem{
		TimeItem(){
			
		}
		
		TimeItem(long time, String tag){
			this.time = time;
			this.tag = tag;
		}
		long delta = 0;
		long time = 0;
		String tag = "";
	}
	
	/**
	 * Counts every item, including the start item; an unknown group gives 0.
	 */
	public static int size(String group) { 
		try {
			if (mLogMap.containsKey(group)) {
				return mLogMap.get(group).size(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * True only after getFormatStr has run for the group since its last start.
	 */
	public static boolean hasLog(String group) { 
		try {
			if (mHasLogMap.containsKey(group)) {
				return mHasLogMap.get(group); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static void saveStart(String group, String log) {
		if (isSaveToFile) {
			File file = new File(getSaveFileName(group));
			// The file is deleted first, so the non-appending write begins a fresh file.
			if (file.exists())
				file.delete();
			saveToFile(group, log, false);
		}
	}

	private static void saveAppend(String group, String log) {
		if (isSaveToFile) {
			saveToFile(group, log, true);
		}
	}

	private static String getSaveFileName(String group) {
		String ret;
		if (mContext != null) {
			ret = SAVE_PATH + mContext.getPackageName() + "." + group;
		} else {
			ret = SAVE_PATH + group;
		}
		return ret;
	}

	private static void saveToFile(String group, String val, boolean isAdd) {
		String path = getSaveFileName(group);

		try {
			// Mode "rw" creates the file if it is missing, and seeking to the end appends; write
			// errors are ignored.
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			if (isAdd) {
				file.seek(file.length());
			}
			file.write(val.getBytes("utf-8"));
			file.close();
		} catch (IOException e) {
		}
	}
	
	public static String getSave(String group) {
		String path = getSaveFileName(group);

		String ret = "";
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			byte[] buf = new byte[(int) file.length()];
			file.read(buf);
			ret = new String(buf, "utf-8");
			file.close();
		} catch (IOException e) {
		}
		return ret;
	}
	
	public static void clearSave(String group) {
		String path = getSaveFileName(group);

		File file = new File(path);
		if (file.exists()) 
		    file.delete();
	}
	
	public static ArrayList<TimeItem> start(String group){
		return start(group, "start");
	}

	public static ArrayList<TimeItem> start(String group, String tag) {
		if (!isRecord) {
			return null;
		}
		ArrayList<TimeItem> list = new ArrayList<TimeItem>();
		try {
			// Any earlier list for the group is replaced, and its logged flag is reset.
			mLogMap.put(group, list);
			mHasLogMap.put(group, false);
			list.add(new TimeItem(System.currentTimeMillis(), tag));
			String txt = "[" + group + "]";
			saveStart(group, txt);
			if (isLog) Log.i(group, txt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static ArrayList<TimeItem> toc(String group){
		return toc(group,"");
	}

	public static ArrayList<TimeItem> toc(String group, String tag) {
		if (!isRecord)
			return null;
		ArrayList<TimeItem> list = null;
		try {
			if (mLogMap.containsKey(group)) {
				list = mLogMap.get(group);
			}else {
				list = start(group);
			}
			// The list can only be empty here if a caller emptied the returned list; a fresh item
			// is then added, so the delta below comes out near 0.
			if (list.size() == 0){
				list.add(new TimeItem(System.currentTimeMillis(), tag));
			}
			TimeItem item = new TimeItem();
			item.time = System.currentTimeMillis();
			if (list.size() > 0) {
				item.delta = item.time - list.get(list.size() - 1).time;
			}
			item.tag = tag;
			list.add(item);
			// For example, start at 1000 ms and toc("load") at 1250 ms give delta 250 and the line
			// "\n250    load", with the number padded to 7 characters.
			String txt = String.format("\n%-7d%s", item.delta, item.tag);
			saveAppend(group, txt);
			if (isLog) Log.i(group,"assi: "+ txt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list; 
	}
	
	public static void log(String group) {
		if (isLog) {
			String msg = getFormatStr(group);
			Log.i(TAG, "----------");
			Log.i("", msg); 
		}
	}
	
	public static String getFormatStr(String group) { 
		try {
			ArrayList<TimeItem> list = null; 
			if (mLogMap.containsKey(group)) {
				list = mLogMap.get(group);
			}	
			StringBuilder sb = new StringBuilder(1024);
			sb.append("[" + group + "]");
			if (list == null) {
				sb.append("\nno this group");
			} else {
				for (TimeItem item : list) {
					sb.append(String.format("\n%-7d%s", item.delta, item.tag));
				}
				// The total spans the first to the last item; an empty list makes the index fail,
				// and the method returns "error".
				long total = list.get(list.size() - 1).time
						- list.get(0).time;
				sb.append("\n[" + total + "] \t total");
				mHasLogMap.put(group, true);
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}
}
