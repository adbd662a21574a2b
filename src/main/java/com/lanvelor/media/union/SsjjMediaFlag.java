/*
 * Names the media networks as string constants, and SsjjMediaConfig.Media_flag uses them to list
 * enabled networks. Each value equals its field name except GoogleAnalytics.
 */
package com.lanvelor.media.union;

public class SsjjMediaFlag {

	public static String Vpon="Vpon";
	public static String Party="Party";
	public static String KuAD="KuAD";
	public static String Inmobi="Inmobi";
	public static String MobileAppTracker="MobileAppTracker";
	public static String Chartboost="Chartboost";
	public static String Tapjoy="Tapjoy";
	public static String AppsFlyer="AppsFlyer";
	/**
	 * Its value is the short form "GA", not the field name.
	 */
	public static String GoogleAnalytics="GA";
	public static String Mdotm="Mdotm";
	public static String Sumsang="Sumsang";
	public static String Facebook="Facebook";
	public static String Mobvista="Mobvista";
	public static String Adbert="Adbert";
	/**
	 * The fields are static but not final, so they can be reassigned.
	 */
	public static String Adword="Adword";
}
