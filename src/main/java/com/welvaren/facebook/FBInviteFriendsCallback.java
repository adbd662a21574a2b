/*
 * Tells the game whether its Facebook app request to friends went through.
 */
package com.welvaren.facebook;

public interface FBInviteFriendsCallback {
	void onSuccess();

	void onFail();
}
