/*
 * Builds and sends the offer wall's HTTP requests. init creates the public Downloads directory and
 * caches device details in mPhoneInfo. Each request copies that bundle, adds the account and app
 * keys from SsjjOffersManager plus its own fields, URL-encodes the result, sends it with
 * NetUtil.httpGet and returns the raw response string. init has to run before any request, or the
 * device fields are absent.
 */
package com.ixvator.offers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixvator.net.LogUtil;
import com.ixvator.net.NetUtil;

import java.io.File;

/**
 * 服务器交互类
 */
public class SsjjOffersNet {
	private static final String TAG = SsjjOffersNet.class.getSimpleName();

	/** 默认状态 */
	public static final int STAT_NONE = 0;
	/** 已下载 */
	public static final int STAT_DOWNLOADED = 1;
	/** 已安装 */
	public static final int STAT_INSTALLED = 2;
	/** 已运行 */
	public static final int STAT_RUN = 3;
	/** 最大状态 */
	public static final int STAT_MAX = 5;

	/**
	 * Starts empty, so requests made before init still build, just without device fields.
	 */
	private static Bundle mPhoneInfo = new Bundle();

	public static void init(Context context) {
		// 创建下载路径
		String path = getDownloadPath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		// 获取手机信息
		getPhoneInfo(context);
	}

	/** 得到下载路径 */
	public static String getDownloadPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	/** 更改积分，返回服务器结果 */
	protected static String postChangePoints(DownApp app, int deltaPoint) {
		String request = "http://offers.example/service/set_wall_score.php";

		// Works on a copy, so the per-request keys never enter the shared mPhoneInfo.
		Bundle bundle = new Bundle(mPhoneInfo);
		bundle.putString("idKey", "" + SsjjOffersManager.mIdKey);
		bundle.putString("appKey", "" + SsjjOffersManager.mAppKey);
		bundle.putString("delta_point", "" + deltaPoint);

		// The timestamp is in whole seconds. The sign is the MD5 of idKey, appKey, the cached
		// device id and this timestamp, joined in that order, and ts carries the same timestamp.
		long curTime = System.currentTimeMillis() / 1000;
		String sign = OffersUtil.md5(SsjjOffersManager.mIdKey + SsjjOffersManager.mAppKey + bundle.getString("did") + curTime);
		bundle.putString("ts", "" + curTime);
		bundle.putString("sign", "" + sign);

		String content = NetUtil.encodeUrl(bundle);

		LogUtil.dev(TAG, "post change point \n" + request + "?" + content);
		String result = NetUtil.httpGet(request, content);
		LogUtil.dev(TAG, "" + result);

		return result;
	}

	/**
	 * 上送统计信息
	 */
	protected static String postStat(DownApp app, int stat) {
		String request = "http://dcs.offers.example/service/wall/d.php";

		Bundle bundle = new Bundle(mPhoneInfo);
		// Repeats the cached did value under the key device_id.
		bundle.putString("device_id", "" + bundle.getString("did"));
		bundle.putString("gid", "" + app.gameId);
		bundle.putString("cid", "" + SsjjOffersManager.mIdKey);
		bundle.putString("appid", "" + SsjjOffersManager.mAppKey);
		bundle.putString("stat", "" + stat);

		String content = NetUtil.encodeUrl(bundle);

		LogUtil.dev(TAG, "post stat");
		LogUtil.dev(TAG, request + "?" + content);
		String result = NetUtil.httpGet(request, content);
		LogUtil.dev(TAG, "" + result);

		return result;
	}

	/** 获得手机标示 */
	private static void getPhoneInfo(Context context) {
		Bundle bundle = new Bundle();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		// A null device id is replaced by a fixed default string, so did is never null in
		// requests.
		bundle.putString("did", deviceId != null ? deviceId : "0000000000000");
		bundle.putString("nm", OffersUtil.getNM(context));
		bundle.putString("mno", OffersUtil.getMno(context));
		bundle.putString("device", Build.MODEL != null ? Build.MODEL : "");
		// Screen size is sent as width*height in pixels, for example 720*1280.
		bundle.putString("screen", dm.widthPixels + "*" + dm.heightPixels);
		bundle.putString("osVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");

		// The shared field is replaced only once every field has been set.
		mPhoneInfo = bundle;
	}

	/** 获得手机信息 */
	protected static Bundle getPhoneInfoBundle() {
		return mPhoneInfo;
	}
}
