/*
 * Reports a Facebook login; Welvaren turns both cancel and error into onLoginFail.
 */
package com.welvaren.facebook;

public interface FBLoginCallback {
	void onLoginSuccess();

	void onLoginFail();
}
