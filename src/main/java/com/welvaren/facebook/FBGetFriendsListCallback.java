package com.welvaren.facebook;

import java.util.ArrayList;

public interface FBGetFriendsListCallback {
	/** A non-empty list of FBFriend. */
	void ongetListSuccess(ArrayList<FBFriend> fbList);

	void ongetListNull();

	void ongetListError();
}
