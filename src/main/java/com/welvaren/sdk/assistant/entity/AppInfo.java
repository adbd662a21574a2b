/*
 * Gathers device, app, network and channel details into an AppInfo, which toBundle exports as a
 * Bundle of strings. getDefault keeps one shared instance. That instance is built once through
 * load, which reads the package version, display size, telephony device id, manifest meta-data and
 * Build values. After that, refresh re-reads only the network name and operator, and only once
 * more than 6000 ms have passed. Both load and refresh stamp the shared mLastRefreshTime, so the
 * 6000 ms window counts from whichever ran last.
 */
package com.welvaren.sdk.assistant.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welvaren.sdk.utils.NetUtil;

/**
 * APP信息
 */
public class AppInfo {

	public static int TYPE_NAME = 0;
	public static int TYPE_GUEST = 1; 
	public static int TYPE_PHONE = 2;
	/**
	 * Shared instance handed out by getDefault; it is created on the first call and never
	 * replaced.
	 */
	private static AppInfo mDefaultAppInfo = null;
	private static long mLastRefreshTime = 0;
	
	public String clientId = "";
	public String clientKey = "";

	public String appVersion = "";//应用版本
	public String sdkVersion = "";//sdk版本
	public String sdk_version = "";//sdk版本
	public String nm = "";//网络名称
	public String mno = "";//运营商
	public String screenStr = "";//分辨率 450*800
	public String did = "";//设备id
	public String deviceId = "";//设备id
	
	public String packageType = "";//渠道号
	public String channel_id = "";//渠道号	
	public String serverId = "0";//游戏区id
	public String areaId = "0";//游戏区id	
	public String os = "android";
	public String deviceType = "android";
	public String comeFrom = "0";
	public String display="mobile";
	public String response_type="token";
	
	public String device = "";
	public String osVersion = "";
	public String appName = "";
	public int regType = 0;
	
	public AppInfo() {
	}

	public AppInfo(Context context) {
		load(context);
	}

	/**
	 * If the first call passes a null context, load returns early and the shared instance keeps
	 * its field defaults. Later calls only refresh nm and mno, so the other fields stay at those
	 * defaults. Example: calls at 0 ms and 5000 ms return the same nm, and a call at 7000 ms
	 * re-reads it.
	 */
	public static AppInfo getDefault(Context context){
		if(mDefaultAppInfo == null){
			mDefaultAppInfo = new AppInfo(context);
		}
		if(context != null){
			if(System.currentTimeMillis() - mLastRefreshTime > 6000){
				mDefaultAppInfo.refresh(context);
			}			
		}
		
		return mDefaultAppInfo;
	}
	
	/**
	 * Several keys differ from the field names: screenStr goes out as "screen", deviceId as
	 * "device_id" and clientId as "client_id". clientKey, sdkVersion, sdk_version, appName and
	 * regType are not put in the bundle.
	 */
	public Bundle toBundle(){
		Bundle bundle = new Bundle();
		bundle.putString("did",did);
		bundle.putString("device_id",deviceId);
		bundle.putString("appVersion",appVersion);
		bundle.putString("device",device);
		bundle.putString("osVersion",osVersion);
		bundle.putString("nm",nm);
		bundle.putString("mno",mno);
		bundle.putString("serverId",serverId);
		bundle.putString("areaId",areaId);
		bundle.putString("screen",screenStr);
		bundle.putString("os",os);
		bundle.putString("deviceType",deviceType);
		bundle.putString("comeFrom",comeFrom);
		bundle.putString("display",display);
		bundle.putString("packageType",packageType);
		bundle.putString("channel_id",channel_id);
		bundle.putString("client_id",clientId);		
		bundle.putString("response_type",response_type);
		return bundle;
	}
		
	public void refresh(Context context) {
		nm = NetUtil.getNetworkName(context);
		mno = NetUtil.getMno(context);
		mLastRefreshTime = System.currentTimeMillis();
	}
	
	public void load(Context context) {
		// A null context leaves every field at its declared default.
		if (context == null) {
			Log.d("", "load, context = " + context);
			return;
		}
		//本地屏幕宽和高
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		
		PackageManager packageManager = context.getPackageManager();		
		PackageInfo pkg = null;  
        try {  
            pkg = packageManager.getPackageInfo(context.getPackageName(), 0);  
            // On NameNotFoundException appVersion keeps its previous value.
            appVersion = pkg.versionName;
        } catch (PackageManager.NameNotFoundException e) {  
        	e.printStackTrace();
        }
		
		nm = NetUtil.getNetworkName(context);
		mno = NetUtil.getMno(context);
		// Built as width*height in pixels, e.g. 1080*1920.
		screenStr = nowWidth + "*" + nowHeigth;
		
		String id = null;
		try {
			id = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// When the id cannot be read, because of a SecurityException or a null result, a fixed
		// string of zeros is used so did and deviceId are never null.
		if (id == null) {
			id = "0000000000000";
		}
		
		did = id;
		deviceId = did;
		
        
		try {
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 
			         PackageManager.GET_META_DATA);
			// Missing meta-data strings come back null and are stored as "". The "channel_" prefix
			// is stripped, so "channel_12" becomes "12". A missing register key gives regType 0.
			if (appinfo.metaData != null) {
			    packageType = appinfo.metaData.getString("com.welvaren.packageType");
			    packageType = (packageType == null) ? "" : packageType;
			    channel_id = appinfo.metaData.getString("com.welvaren.channelId");
			    channel_id = (channel_id == null) ? "" : channel_id.replace("channel_", "");
			    regType = appinfo.metaData.getInt("com.welvaren.default.register");
			}
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		device = (Build.MODEL == null) ? "" : Build.MODEL;
		osVersion = (Build.VERSION.RELEASE == null) ? "" : Build.VERSION.RELEASE;
		
		appName = getAppName(context);
		
		mLastRefreshTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns "" when the package cannot be found.
	 */
	public static String getAppName(Context context)
    {
        String applicationName = "";
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            applicationName = pm
                    .getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return applicationName;
    }

}
