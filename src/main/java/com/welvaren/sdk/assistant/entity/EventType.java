package com.welvaren.sdk.assistant.entity;

/**
 * The string names are the eventType values that EventItem.parse compares against, ignoring case.
 */
public class EventType {

	// =================================================
	// EventType
	// =================================================
	public static boolean START_FB = false;// 是否显示FB
	/**
	 * These two flags are mutable statics shared by every caller, unlike the final names below.
	 */
	public static boolean IS_Show = false;// 是否显示展示区域框

	public static final String SHARE_LINK = "SHARE_LINK";
	public static final String SHARE_IMG = "SHARE_IMG";
	/**
	 * SHOW_CLOSE has no branch in EventItem.parse, so its eventData comes out null.
	 */
	public static final String SHOW_CLOSE = "SHOW_CLOSE";
	public static final String SHOW_WEB = "SHOW_WEB";
	public static final String SHOW_OCS = "SHOW_OCS";
	public static final String SHOW_NOTICE = "SHOW_NOTICE";
	public static final String SHOW_IMG = "SHOW_IMG";
	public static final String SHOW_PAY = "SHOW_PAY";
	public static final String SHOW_ADS = "SHOW_ADS";
	public static final String SHOW_SOCIETY = "SHOW_SOCIETY";
	
}
