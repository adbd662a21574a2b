/*
 * Callback contract for ad display: successful show, dismissal and load failure.
 */
package com.ixvator.view;

public interface OnSsjjAdsListener {

	/**
	 * 广告栏加载成功后
	 */
	public void onShow();
	
	/**
	 * 广告被点击关闭开
	 */
	public void onDismiss();

	/**
	 * 广告栏加载失败调用
	 */
	public void onShowFailed();

}
