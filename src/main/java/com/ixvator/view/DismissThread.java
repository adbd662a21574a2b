/*
 * Posted as a Runnable rather than started, so hideDialog runs on the UI thread.
 */
package com.ixvator.view;

class DismissThread extends Thread {
	final DismissTask task;

	DismissThread(DismissTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SsjjAdsManager.hideDialog();
	}
}
