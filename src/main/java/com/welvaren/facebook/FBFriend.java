package com.welvaren.facebook;

/**
 * A Facebook friend; userId and userName name the friend's game account when known.
 */
public class FBFriend {
	public String id;
	public String fbName;
	public String imageURL;
	public String userId = "";
	public String userName = "";
}
