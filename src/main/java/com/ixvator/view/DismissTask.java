/*
 * On timer expiry, posts a hide of the ad dialog to its UI thread and clears the shared timer.
 */
package com.ixvator.view;

import java.util.TimerTask;

// 定时器到期后关闭对话框
class DismissTask extends TimerTask {
	@Override
	public void run() {
		if (SsjjAdsManager.mDialog != null) {
			SsjjAdsManager.mDialog.getWindow().getDecorView()
					.post(new DismissThread(this));
		}
		SsjjAdsManager.mTimerDismiss = null;
	}
}
