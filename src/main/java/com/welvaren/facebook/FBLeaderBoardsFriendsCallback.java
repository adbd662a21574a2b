package com.welvaren.facebook;

/**
 * Friends who have the game installed.
 */
public interface FBLeaderBoardsFriendsCallback extends FBGetFriendsListCallback {
}
