package com.ixvator.offers;

/**
 * 添加积分接口回调
 */
public interface OnAwardPointsListener {

	/** 添加积分成功
	 * @param curTotalPoint 当前总积分
	 */
	public void onSuccess(int curTotalPoint);

	/** 各种原因失败 */
	public void onFail(int errCode);
}
