/*
 * Collects per-network ad and analytics settings as mutable static fields, grouped by network.
 * Media_flag lists the networks chosen through SsjjMediaFlag names, here AppsFlyer and Facebook.
 * The AppsFlyer adapter reads appsflyerDevKey and appsflyerCurrencyCode, and it starts tracking
 * only when the key is not empty. The values can be reassigned at run time before the adapters
 * read them.
 */
package com.lanvelor.media.config;

import com.lanvelor.media.union.SsjjMediaFlag;

public class SsjjMediaConfig {
	/**
	 * Logging switch for the media layer.
	 */
	public static boolean isLog=true;
	
	///////////////////////////
	//////// Party		///////
	public static int party_appid=0;
	/**
	 * Party settings are an app id, an app key and a debug flag.
	 */
	public static String party_appkey="YOUR_PARTY_APP_KEY";
	public static boolean party_debug=true;
	///////////////////////////
	
	///////////////////////////
	//////// Google GA		///////
	public static String client_id="YOUR_CLIENT_ID";
	/**
	 * The Google Analytics tracking id is left empty here.
	 */
	public static String ga_trackingId="";
	///////////////////////////
	
	///////////////////////////
	//////// Media			///////
	public static String[] Media_flag=new String[]{ 
		SsjjMediaFlag.AppsFlyer,
		SsjjMediaFlag.Facebook,
	};
	///////////////////////////

	///////////////////////////
	//////// KuAD	多盟		///////
	public static String kuad_appid="YOUR_KUAD_APP_ID";
	/**
	 * KuAD uses an app id and key pair.
	 */
	public static String kuad_appkey="YOUR_KUAD_APP_KEY";
	///////////////////////////
	
	///////////////////////////
	//////// inmobi			///////
	public static String inmobi_appid="YOUR_INMOBI_APP_ID";
	
	
	///////////////////////////
	//////// mobileAppTracker///////
	public static String mobileAppTracker_appid="YOUR_MOBILE_APP_TRACKER_APP_ID";
	/**
	 * The mobileAppTracker app id and key are kept as a pair.
	 */
	public static String mobileAppTracker_appkey="YOUR_MOBILE_APP_TRACKER_APP_KEY";
	///////////////////////////
	
	///////////////////////////
	//////// vpon			///////
	public static String vpon_appid="YOUR_VPON_APP_ID";
	///////////////////////////
	
	///////////////////////////
	//////// tapjoy			///////
	public static String tapjoy_appid="YOUR_TAPJOY_APP_ID";
	/**
	 * Tapjoy settings also include a debug flag, tapjoy_debug, set to true.
	 */
	public static String tapjoy_appkey="YOUR_TAPJOY_APP_KEY";
	public static boolean tapjoy_debug=true;
	///////////////////////////
	
	///////////////////////////
	//////// mobvista		///////
	public static String mobvistaAppId="YOUR_MOBVISTA_APP_ID";
	///////////////////////////
	
	///////////////////////////
	//////// chartboost		///////
	public static String chartboostAppId="YOUR_CHARTBOOST_APP_ID";
	/**
	 * Chartboost needs both an app id and an app signature.
	 */
	public static String chartboostAppSignature="YOUR_CHARTBOOST_APP_SIGNATURE";
	
	//////// appsflyer		///////
	public static String appsflyerDevKey="YOUR_APPSFLYER_DEV_KEY";
	/**
	 * This currency code is passed to AppsFlyerLib.setCurrencyCode during adapter init.
	 */
	public static String appsflyerCurrencyCode="USD";
	
	///////////////////////////
	//////// adbert			///////
	public static String adbert_gameId="YOUR_ADBERT_GAME_ID";
	/**
	 * Adbert uses a game id together with an app id.
	 */
	public static String adbert_appId="YOUR_ADBERT_APP_ID";
	

}
