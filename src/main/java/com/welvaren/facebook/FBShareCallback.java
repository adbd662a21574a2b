/*
 * Reports whether the post to the user's Facebook feed was made.
 */
package com.welvaren.facebook;

public interface FBShareCallback {
	void onShareSuccess();

	void onShareFail();
}
