/*
 * Holds Facebook share data (invite code, name, description, link and picture) in static fields.
 * Because the fields are static, the setters and the getters on every instance all see the same
 * values. The setters and getInviteCode are static, while the other getters are instance methods.
 */
package com.welvaren.facebook;

/**
 * Facebook 分享信息
 *
 */
public class FBShareDoc {
	public static String inviteCode;
	public static String name;
	public static String description;
	public static String link;
	public static String picture;
	
	public static void setInviteCode(String inviteCode) {
		FBShareDoc.inviteCode = inviteCode;
	}

	public static void setName(String name) {
		FBShareDoc.name = name;
	}

	public static void setDescription(String description) {
		FBShareDoc.description = description;
	}

	public static void setLink(String link) {
		FBShareDoc.link = link;
	}

	public static void setPicture(String picture) {
		FBShareDoc.picture = picture;
	}

	public static String getInviteCode() {
		return inviteCode;
	}
	/**
	 * Reads the shared static field, so any instance returns the same value.
	 */
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getLink() {
		return link;
	}
	public String getPicture() {
		return picture;
	}

}
