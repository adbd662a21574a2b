/*
 * Loads a translation table from a JSON text file and answers lookups from it. loadLanguage reads
 * the text through getFileContent, which tries a path under the app's private files directory
 * first, then the assets path assistant/files/<name>, and returns "" when both fail. The JSON must
 * hold a "translation" array of objects, and each object's "cn" and "fr" strings become one map
 * entry. getValue returns the key itself when no non-empty translation exists.
 */
package com.welvaren.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语言包工具类
 */
public class AssisBaseLanguageUtils {
	/**
	 * Set only by loadLanguage; getFileContent and getFileContentFromAssets dereference it, so
	 * loadLanguage must run before they are called.
	 */
	private static Context mContext;
	public static Map<String, String> languageMap = new HashMap<String, String>();

	/**
	 * 加载语言包
	 */
	public static void loadLanguage(Context context, String filename) {
		mContext = context;
		String language = getFileContent(filename);
		Log.d("Assistant", language);
		// When both sources fail, getFileContent gives "" rather than null, so parsing is skipped
		// and the earlier map stays in use.
		if (!"".equals(language) && language != null) {
			// Entries are collected in a temporary map and swapped in only after the whole array
			// parses, so a JSONException partway through leaves languageMap unchanged.
			Map<String, String> tempMap = new HashMap<String, String>();
			JSONObject result = null;
			JSONArray translation = null;
			try {
				result = new JSONObject(language);
				translation = result.getJSONArray("translation");
				for (int i = 0; i < translation.length(); i++) {
					JSONObject pair = translation.getJSONObject(i);
					String key = pair.getString("cn");
					String value = pair.getString("fr");
					// When two entries share a "cn" key, the later one overwrites the earlier.
					tempMap.put(key, value);
					Log.d("ssjjSdkLog", "key=" + key + "\n value=" + value);
				}
				languageMap = tempMap;
				Log.d("Assistant", "base：语言包加载完成，测试：" + getValue("微信好友"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	public static Map<String, String> getLanguage() {
		return languageMap;
	}

	public static String getValue(String key) {
		Log.d("Assistant", key);
		Log.d("Assistant", "languageMap:" + languageMap);
		String value = languageMap.get(key);

		if ("".equals(value) || value == null) {
			Log.d("BaseLanguageUtils", "\"" + key + "\"" + "");
		}
		// For example, getValue("abc") with no entry, or with an empty translation, returns "abc".
		if ("".equals(value) || value == null) {
			value = key;
		}
		return value;
	}

	public static String getFileContentFromAssets(String filename) {
		String language = null;
		try {
			InputStream in = mContext.getResources().getAssets().open(filename);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			// The bytes are decoded as UTF-8; an IOException leaves language null, which
			// getFileContent treats as "not found".
			language = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (IOException e) {
		}
		return language;
	}

	public static String getFileContentFromPath(String fileName) {
		try {
			InputStream in = new FileInputStream(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String language = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
			return language;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result tells getFileContent to fall back to the assets copy.
		return null;
	}

	/**
	 * 获取文件内容：先读应用私有目录，再读 assets，都失败时删除 assistant 目录并返回空串
	 */
	public static String getFileContent(String filename) {
		String foldername = "assistant";
		Log.d("Assistant", foldername);
		// With filename "language.txt" this gives
		// /data/data/<package>/files/assistant/files/language.txt.
		String path = "/data/data/" + mContext.getPackageName() + "/files/"
				+ foldername + "/files/" + filename;
		Log.d("Assistant", path);
		String language = getFileContentFromPath(path);
		Log.d("Assistant", String.valueOf(language));
		if (language == null) {
			language = getFileContentFromAssets(foldername + "/files/"
					+ filename);
		}
		if (language == null) {
			language = "";
			// When neither source has the file, the directory that AssisUtility.getDirFilePath
			// gives for "assistant" is deleted.
			AssisUtility.deleteFolder(new File(AssisUtility.getDirFilePath(
					mContext, foldername)));
		}
		return language;
	}
}
