package com.ixvator.offers;

/**
 * 改变积分接口回调
 */
public interface OnPointsChangeListener {
	/** 积分变化成功。
	 * @param deltaPoint 新增积分，负值表示减分
	 * @param remainPoint 剩余积分
	 */
	public void onPointsChange(final int deltaPoint, final int remainPoint);

	/**
	 * 各种原因失败
	 */
	public void onFail(int errCode);
}
