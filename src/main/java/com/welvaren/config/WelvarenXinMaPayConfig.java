/*
 * Keeps the pay-view entries for Google, MyCard, e-wallet and Easy2Pay as arrays, plus one
 * point-card entry. init fills them all at once, and the getters return them. Until init runs,
 * every getter returns null. The fields are static, so all instances share them, and getInstance
 * hands out one lazily created instance.
 */
package com.welvaren.config;

public class WelvarenXinMaPayConfig {
	public static WelvarenXinMaPayConfig mXinMaPayConfig;
	private static ShowPayViewInfo[] google_pay_view_list;
	private static ShowPayViewInfo[] mycard_pay_view_list;
	private static ShowPayViewInfo[] ewallet_pay_view_list;
	private static ShowPayViewInfo[] easy2pay_pay_view_list;
	private static ShowPayViewInfo pointcard_pay_view;
	//默认只开放9个显示
	public static int MaxPayViewList = 9;
	
	/**
	 * Creates the instance on first call and returns that same one afterwards.
	 */
	public static WelvarenXinMaPayConfig getInstance() {
		if(null == mXinMaPayConfig) {
			mXinMaPayConfig = new WelvarenXinMaPayConfig();
		}
		return mXinMaPayConfig;
	}
	
	public ShowPayViewInfo[] getEWalletPayViewList() {
		return ewallet_pay_view_list;
	}
	
	public ShowPayViewInfo[] getEasy2PayPayViewList() {
		return easy2pay_pay_view_list;
	}
	
	public ShowPayViewInfo[] getGooglePayViewList() {
		return google_pay_view_list;
	}
	
	public ShowPayViewInfo[] getMyCardPayViewList() {
		return mycard_pay_view_list;
	}
	
	/**
	 * Returns a single entry, not an array.
	 */
	public ShowPayViewInfo getPointCardPayViewList() {
		return pointcard_pay_view;
	}
	
	/**
	 * Stores the caller's arrays by reference, so later changes to those arrays show through the
	 * getters. Passing null clears a list.
	 */
	public void init(ShowPayViewInfo[] google_pay_view_list,
			ShowPayViewInfo[] mycard_pay_view_list, ShowPayViewInfo[] ewallet_pay_view_list, 
			ShowPayViewInfo[] easy2pay_pay_view_list, ShowPayViewInfo pointcard_pay_view) {
	
		WelvarenXinMaPayConfig.google_pay_view_list = google_pay_view_list;
		WelvarenXinMaPayConfig.mycard_pay_view_list = mycard_pay_view_list;
		WelvarenXinMaPayConfig.ewallet_pay_view_list = ewallet_pay_view_list;
		WelvarenXinMaPayConfig.easy2pay_pay_view_list = easy2pay_pay_view_list;
		WelvarenXinMaPayConfig.pointcard_pay_view = pointcard_pay_view;
	}
}
