/*
 * Lazy singleton whose getters each return one channel's pay views from WelvarenXinMaPayConfig:
 * arrays for the Google, MyCard, EWallet and Easy2Pay getters, and a single ShowPayViewInfo for
 * the point-card getter even though the config method's name ends in List.
 */
package com.welvaren.sdk.pay;

import com.welvaren.config.ShowPayViewInfo;
import com.welvaren.config.WelvarenXinMaPayConfig;

/**
 * Thin accessors over WelvarenXinMaPayConfig. Each call builds a fresh config object, so nothing is
 * cached here.
 */
public class PayViewConfig {
	/**
	 * Public and static, so any caller can read or change it; no method in this class reads it.
	 */
	public static int maxPayViews = 9;
	public static PayViewConfig instance;

	public static PayViewConfig getInstance() {
		if (instance == null) {
			instance = new PayViewConfig();
		}
		return instance;
	}

	public ShowPayViewInfo[] getGooglePayViews() {
		WelvarenXinMaPayConfig config = new WelvarenXinMaPayConfig();
		return config.getGooglePayViewList();
	}
	
	public ShowPayViewInfo[] getMyCardPayViews() {
		WelvarenXinMaPayConfig config = new WelvarenXinMaPayConfig();
		return config.getMyCardPayViewList();
	}

	public ShowPayViewInfo getPointCardPayView() {
		WelvarenXinMaPayConfig config = new WelvarenXinMaPayConfig();
		return config.getPointCardPayViewList();
	}
	
	public ShowPayViewInfo[] getEWalletPayViews() {
		WelvarenXinMaPayConfig config = new WelvarenXinMaPayConfig();
		return config.getEWalletPayViewList();
	}
	
	public ShowPayViewInfo[] getEasy2PayViews() {
		WelvarenXinMaPayConfig config = new WelvarenXinMaPayConfig();
		return config.getEasy2PayPayViewList();
	}
}
