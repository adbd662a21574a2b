package com.welvaren.facebook;

import java.util.ArrayList;

/**
 * Friends who have the game installed.
 */
public interface FBLeaderBoardsFriendsCallback {
	/** A non-empty list of FBFriend. */
	void ongetListSuccess(ArrayList<FBFriend> fbList);

	void ongetListNull();

	void ongetListError();
}
