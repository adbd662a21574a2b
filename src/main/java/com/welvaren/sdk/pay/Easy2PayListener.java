/*
 * Receives callbacks from the Easy2Pay client and turns each into a Runnable posted on the
 * manager's Handler, so dialogs and logging run on that Handler's thread rather than the caller's.
 * Error codes 301 to 306 each pick a dialog task, event codes 201 to 203 are only logged, and
 * every purchase result is logged and then passed to onPurchaseSuccess.
 */
package com.welvaren.sdk.pay;

import android.content.Context;

import com.welvaren.net.SsjjPurchaseCallBackListener;

public class Easy2PayListener implements com.android.easy2pay.o {
	final Easy2PayManager manager;

	/**
	 * Each of the six dialog tasks reads context to build its AlertDialog; only
	 * PurchaseResultLogTask reads purchaseListener.
	 */
	Context context;
	SsjjPurchaseCallBackListener purchaseListener;

	public Easy2PayListener(Easy2PayManager easy2paymanager, Context context,
			SsjjPurchaseCallBackListener purchaseCallBackListener) {
		super();
		this.manager = easy2paymanager;
		this.context = context;
		this.purchaseListener = purchaseCallBackListener;
	}

	// error callback: shows a dialog for each known error code
	@Override
	public void b(String ptxId, String userId, String txId, int code, String message) {
		// Every case breaks, so case order has no effect; codes other than 301 to 306 reach
		// default and produce neither a dialog nor a log line.
		switch (code) {
		case 306:
			manager.handler.post(new ChargeFailTask(this, ptxId, userId, txId, code, message));
			break;
		default:
			break;
		case 305:
			manager.handler.post(new SnsSendFailTask(this, ptxId, userId, txId, code, message));
			break;
		case 303:
			manager.handler.post(new NetworkUnknownErrorTask(this, ptxId, userId, txId, code,
					message));
			break;
		case 304:
			manager.handler.post(new PriceInvalidRetryErrorTask(this, ptxId, userId, txId,
					code, message));
			break;
		case 302:
			manager.handler.post(new InternalErrorTask(this, ptxId, userId, txId, code, message));
			break;
		case 301:
			manager.handler.post(new PriceInvalidErrorTask(this, ptxId, userId, txId, code,
					message));
			break;
		}
	}

	// event callback
	@Override
	public void a(String ptxId, String userId, String txId, int code, String message) {
		if (code == 201 || code == 202 || code == 203)
			manager.handler.post(new PurchaseEventLogTask(this, ptxId, userId, txId, message));
	}

	// purchase result callback
	@Override
	public void a(String s, String s1, String s2, String s3,
			int i, String s4) {
		manager.handler.post(new PurchaseResultLogTask(this, s, s1, s2, s3, i,
				s4));
	}

}
