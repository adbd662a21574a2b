package com.ixvator.offers;

/**
 * 查询积分接口回调
 */
public interface OnQueryPointsListener {

	/** 查询成功 */
	public void onSuccess(int curTotalPoint);

	/** 各种原因失败 */
	public void onFail(int errCode);
}
