/*
 * Given to the pay dialog through Welvaren.pay to report the purchase outcome.
 */
package com.welvaren.net;

public interface SsjjPurchaseCallBackListener {
	void onPurchaseSuccess();

	void onPurchaseFailure();
}
