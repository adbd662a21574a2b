/*
 * Keeps one lazily created LoginManager holding the login state: the UserInfo set or cleared
 * through setUserInfo decides isLogin and getUserInfo, and the inner CommonParams, reached by
 * either field name, reads that same user each time it adds the shared keys to a g.
 */
package com.welvaren.sdk.base.login;

import android.os.Build;

import com.welvaren.xutils.c.g;

/**
 * 登录状态：当前用户、游戏的 clientId / serverId，以及请求都带的公共参数
 */
public class LoginManager {

	public static String baseUrl = "http://api.sdk-vendor.example/";

	private static LoginManager instance = null;

	private UserInfo userInfo = null;
	public String clientId, serverId;

	/**
	 * 两个名字指同一个公共参数对象
	 */
	public final CommonParams commonParams = new CommonParams();
	public final CommonParams paramBuilder = commonParams;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * 未登录时为 null
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * 传 null 即登出
	 */
	public void setUserInfo(UserInfo user) {
		userInfo = user;
	}

	public boolean isLogin() {
		return userInfo != null;
	}

	/**
	 * 公共参数：当前用户的 uid、username 和设备系统信息（需已登录）
	 */
	public class CommonParams {

		/**
		 * Reads the enclosing manager's current user at call time, so the parameters follow the
		 * latest setUserInfo.
		 */
		public void addTo(g p) {
			p.a("uid", userInfo.uid);
			p.a("username", userInfo.username);
			p.a("os", "android");
			p.a("os_version", Build.VERSION.RELEASE);
			p.a("device", Build.MODEL);
		}

		public void addCommonParams(g p) {
			addTo(p);
		}
	}

	/**
	 * 登录用户；token 与 oauthToken 是同一个 access token；临时账号（游客）的 isTempAccount 为 "1"
	 */
	public static class UserInfo {
		public String uid, username, token, oauthToken, timestamp, sign, isTempAccount;
	}
}
