package com.ixvator.offers;

/**
 * 消耗积分接口回调
 */
public interface OnSpendPointsListener {

	/** 消耗积分成功
	 * @param curTotalPoint 当前总积分
	 */
	public void onSuccess(int curTotalPoint);

	/** 各种原因失败 */
	public void onFail(int errCode);
}
