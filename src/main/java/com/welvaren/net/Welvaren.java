/*
 * Keeps one shared instance that holds the activity and client credentials from init, and ties the
 * game's account, payment, logging and Facebook calls to that state. A login goes through
 * AccountDialog, and the user is stored in LoginManager before any caller hears of it. The
 * assistant plugin talks to this class through Plugin's observable: update() accepts notices sent
 * to "base" or "all" and replies through answer(). The last trade, listener and dismiss handler
 * given to pay() are kept so the assistant's "pay" action can reopen the dialog. Each log post
 * runs on its own thread, and every Graph call goes through graph(), which signs the Facebook user
 * in first when there is no token.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.igexin.sdk.PushManager;
import com.welvaren.account.AccountDialog;
import com.welvaren.config.ShowPayViewInfo;
import com.welvaren.config.WelvarenXinMaPayConfig;
import com.welvaren.facebook.FBFriend;
import com.welvaren.facebook.FBGetFriendsListCallback;
import com.welvaren.facebook.FBInviteFriendsCallback;
import com.welvaren.facebook.FBLeaderBoardsFriendsCallback;
import com.welvaren.facebook.FBLoginCallback;
import com.welvaren.facebook.FBShareCallback;
import com.welvaren.facebook.FBShareDoc;
import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.pay.GoogleWalletManager;
import com.welvaren.sdk.pay.PayDialog;
import com.welvaren.sdk.utils.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * SDK 入口：登录、支付、日志、Facebook，并作为 "base" 应答小助手插件（Plugin 的 Observable）
 */
public class Welvaren implements Observer {
	private static final String TAG = "Welvaren";
	/**
	 * Sent to the assistant twice in responseAppInfo, under both sdkVersion and sdk_version.
	 */
	private static final String VERSION = "1.0.0";
	/**
	 * Every log() call posts its form fields here from a new thread.
	 */
	private static final String LOG_URL = "http://log.sdk.example/sdk.php";

	private static Welvaren instance;

	/**
	 * Only init sets this, so setPluginListener reads non-null as "init has run"; update() uses it
	 * for the assistant's pay, logout, bind and push actions.
	 */
	private Activity activity;
	/**
	 * These stay empty strings until init runs; clientId goes to the assistant, the pay dialog and
	 * every log post.
	 */
	private String clientId = "", clientKey = "", googlePublicKey;
	/**
	 * onSuccess is called once init and setPluginListener have both run, whichever comes second;
	 * each later init call tells it again.
	 */
	private WelvarenPluginListener pluginListener;
	// 游戏最近一次支付的参数，小助手的充值按钮沿用
	private WelvarenTradeInfo payTrade;
	/**
	 * Null until the game calls pay(); the assistant's pay action passes whatever is stored here,
	 * null included.
	 */
	private SsjjPurchaseCallBackListener payListener;
	private DialogInterface.OnDismissListener payDismiss;

	public static Welvaren getInstance() {
		if (instance == null) {
			instance = new Welvaren();
		}
		return instance;
	}

	public static void init(Activity activity, String clientId, String clientKey, String googlePublicKey) {
		Welvaren w = getInstance();
		w.activity = activity;
		w.clientId = clientId;
		w.clientKey = clientKey;
		w.googlePublicKey = googlePublicKey;
		LoginManager.getInstance().clientId = clientId;
		// This registration is what lets update() receive the assistant's notices; onDestroy
		// removes it.
		Plugin.getInstance().getObservable().addObserver(w);
		// A listener set before init is told here, because setPluginListener could not tell it
		// then.
		if (w.pluginListener != null) {
			w.pluginListener.onSuccess();
		}
	}

	// ---------------- 账号 ----------------

	public void authorize(Activity activity, final WelvarenDialogListener listener) {
		// Renames the dialog's keys to the ones the game expects: sign becomes signStr, token
		// becomes verifyToken, and the current server id is added as targetServerId (empty when
		// unset).
		login(activity, new AccountDialog.Callback() {
			public void onLogin(Bundle account) {
				Bundle values = new Bundle();
				values.putString("username", account.getString("username"));
				values.putString("timestamp", account.getString("timestamp"));
				values.putString("signStr", account.getString("sign"));
				values.putString("suid", account.getString("suid"));
				values.putString("targetServerId", orEmpty(LoginManager.getInstance().serverId));
				values.putString("verifyToken", account.getString("token"));
				listener.onComplete(values);
			}

			public void onCancel() {
				listener.onCancel();
			}

			public void onError(String message) {
				listener.onError(new DialogError(message));
			}
		});
	}

	/** Runs the account dialog; a login becomes LoginManager's user before callback hears of it. */
	private void login(Activity activity, final AccountDialog.Callback callback) {
		AccountDialog.show(activity, new AccountDialog.Callback() {
			public void onLogin(Bundle account) {
				LoginManager.UserInfo u = new LoginManager.UserInfo();
				u.uid = account.getString("suid");
				u.username = account.getString("username");
				// token and oauthToken start out the same; the assistant's bindUserSuccess later
				// replaces both at once.
				u.token = u.oauthToken = account.getString("token");
				u.timestamp = account.getString("timestamp");
				u.sign = account.getString("sign");
				u.isTempAccount = account.getString("isTempAccount");
				// The user is stored before the callback runs, so callback code such as the bind
				// flow's responseUser already reads the new user.
				LoginManager.getInstance().setUserInfo(u);
				callback.onLogin(account);
			}

			public void onCancel() {
				callback.onCancel();
			}

			public void onError(String message) {
				callback.onError(message);
			}
		});
	}

	public boolean isLogin() {
		return LoginManager.getInstance().isLogin();
	}

	/** 登出：清除当前用户，关闭小助手 */
	public void cleanLocalData(Activity activity) {
		// With no user, log posts send an empty uid and username, and requestUser gets no answer.
		LoginManager.getInstance().setUserInfo(null);
		Plugin.getInstance().logout(activity);
	}

	public void setServerId(String serverId) {
		// authorize, log, requestAppInfo and the assistant's first pay all read the server id from
		// LoginManager.
		LoginManager.getInstance().serverId = serverId;
		Plugin.getInstance().setServerId(serverId);
	}

	// ---------------- 小助手 ----------------

	/** listener.onSuccess() once the plugin can be shown: now, or when init has run. */
	public void setPluginListener(WelvarenPluginListener listener) {
		pluginListener = listener;
		if (activity != null) {
			listener.onSuccess();
		}
	}

	/** type 1: the assistant, the only plugin */
	public Object invokePlugin(Activity activity, int type, String action, Object data) {
		// type is not checked; every call goes to the one assistant plugin.
		return Plugin.getInstance().invokePlugin(activity, action, data);
	}

	/** Notices from the assistant (Plugin.notifyChanged): Object[]{Bundle{from,to,action}, data}. */
	@Override
	public void update(Observable observable, Object data) {
		// data must be an Object[] whose first element is the header Bundle; any other shape
		// throws ClassCastException here.
		Object[] objs = (Object[]) data;
		Bundle head = (Bundle) objs[0];
		String to = head.getString("to");
		// Matching ignores case, so "BASE" is accepted; a missing "to" makes both tests false and
		// the notice is dropped.
		if (!"base".equalsIgnoreCase(to) && !"all".equalsIgnoreCase(to)) {
			return;
		}
		String action = head.getString("action");
		Log.i(TAG, "assistant: " + action);
		LoginManager lm = LoginManager.getInstance();
		LoginManager.UserInfo u = lm.getUserInfo();
		if ("requestUser".equals(action)) {
			// With nobody logged in, the request is left unanswered.
			if (u != null) {
				answer("responseUser", userBundle(u));
			}
		} else if ("requestAppInfo".equals(action)) {
			Bundle b = new Bundle();
			b.putString("clientId", clientId);
			b.putString("clientKey", clientKey);
			b.putString("serverId", orEmpty(lm.serverId));
			b.putString("sdkVersion", VERSION);
			b.putString("sdk_version", VERSION);
			answer("responseAppInfo", b);
		} else if ("pay".equals(action)) {
			if (payTrade == null) { // 游戏还没支付过：当前区服，商品目录沿用游戏设过的，没有则为空
				payTrade = new WelvarenTradeInfo();
				payTrade.serverId = lm.serverId;
				// The configuration is filled with empty lists and a blank point card only while
				// the Google list is null; lists the game set are kept.
				if (WelvarenXinMaPayConfig.getInstance().getGooglePayViewList() == null) {
					ShowPayViewInfo[] none = {};
					initPayConfig(none, none, none, none, new ShowPayViewInfo("", "", "", ""));
				}
			}
			// A missing _ssjj_money_ key reads as 0, so money becomes "0". This writes into the
			// same trade object the game last passed to pay(), so the game sees the new amount
			// too.
			payTrade.money = String.valueOf(((Bundle) objs[1]).getInt("_ssjj_money_"));
			// pay() stores payTrade again and reuses the listener and dismiss handler the game
			// gave last.
			pay(activity, payTrade, payListener, payDismiss);
		} else if ("logout".equals(action)) {
			// Uses the activity stored by init, not one from the assistant.
			cleanLocalData(activity);
		} else if ("bindUserSuccess".equals(action) && u != null) {
			// Needs a logged-in user; both tokens take the assistant's new access_token.
			u.token = u.oauthToken = ((Bundle) objs[1]).getString("access_token");
		} else if ("showBindTemp".equals(action)) {
			// 绑定账号：登录一个有名账号，把新的 token 和新的用户告诉小助手
			login(activity, new AccountDialog.Callback() {
				// The new user is already stored by login(), so bindUserSuccess carries its token
				// first, then responseUser reports the whole user.
				public void onLogin(Bundle account) {
					Bundle b = new Bundle();
					b.putString("access_token", account.getString("token"));
					answer("bindUserSuccess", b);
					answer("responseUser", userBundle(LoginManager.getInstance().getUserInfo()));
				}

				public void onCancel() {
					// 不绑定：账号不变
				}

				public void onError(String message) {
					Log.i(TAG, "bind: " + message);
				}
			});
		} else if ("onConfigPush".equals(action)) {
			// The data is compared as an object with the string "1": an Integer 1 or null turns
			// push off.
			if ("1".equals(objs[1])) {
				PushManager.getInstance().turnOnPush(activity);
			} else {
				PushManager.getInstance().turnOffPush(activity);
			}
		}
	}

	/**
	 * u must be non-null; sign goes out as signStr and token as access_token, the same names
	 * authorize uses.
	 */
	private static Bundle userBundle(LoginManager.UserInfo u) {
		Bundle b = new Bundle();
		b.putString("suid", u.uid);
		b.putString("username", u.username);
		b.putString("access_token", u.token);
		b.putString("timestamp", u.timestamp);
		b.putString("signStr", u.sign);
		b.putString("isTempAccount", u.isTempAccount);
		return b;
	}

	/**
	 * Replies have the same shape as incoming notices, Object[]{header, data}, with from=base and
	 * to=assistant, so update() drops them if they come back.
	 */
	private static void answer(String action, Bundle data) {
		Bundle head = new Bundle();
		head.putString("from", "base");
		head.putString("to", "assistant");
		head.putString("action", action);
		Plugin.getInstance().onNotifyChanged(new Object[] { head, data });
	}

	// ---------------- 支付 ----------------

	public void initPayConfig(ShowPayViewInfo[] google, ShowPayViewInfo[] mycard, ShowPayViewInfo[] ewallet,
			ShowPayViewInfo[] easy2pay, ShowPayViewInfo pointCard) {
		WelvarenXinMaPayConfig.getInstance().init(google, mycard, ewallet, easy2pay, pointCard);
	}

	public void pay(Activity activity, WelvarenTradeInfo tradeInfo, SsjjPurchaseCallBackListener listener,
			DialogInterface.OnDismissListener onDismiss) {
		payTrade = tradeInfo;
		payListener = listener;
		payDismiss = onDismiss;
		PayDialog dialog = new PayDialog(activity, tradeInfo.isShowMC, listener);
		dialog.setClientId(clientId);
		dialog.setOnDismissListener(onDismiss);
		dialog.showWithTradeInfo(tradeInfo);
	}

	/**
	 * The game's activity must forward its results here, or Google Play purchase results never
	 * reach GoogleWalletManager.
	 */
	public void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		GoogleWalletManager.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		GoogleWalletManager.getInstance().dispose();
		// After this the instance hears no assistant notices until init registers it again.
		Plugin.getInstance().getObservable().deleteObserver(this);
	}

	// ---------------- 日志 ----------------

	public void activityOpenLog(Activity activity) {
		log(activity, "open_game", null, null);
	}

	public void activityBeforeLoginLog(Activity activity) {
		log(activity, "before_login", null, null);
	}

	public void loginServerLog(Activity activity, String serverId) {
		log(activity, "login_server", "server_id", serverId);
	}

	public void createRoleLog(Activity activity, String roleName) {
		log(activity, "create_role", "role_name", roleName);
	}

	public void roleLevelLog(Activity activity, int level) {
		// The level is sent as decimal text, for example 12 as "12".
		log(activity, "role_level", "role_level", String.valueOf(level));
	}

	/** POSTs type, client_id, server_id, uid, username (and key=value) to the log server, off the main thread. */
	private void log(final Activity activity, final String type, String key, String value) {
		// Fields are read now, on the calling thread, so the post carries the user and server as
		// they were at the time of the call.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		LoginManager lm = LoginManager.getInstance();
		LoginManager.UserInfo u = lm.getUserInfo();
		params.put("type", type);
		params.put("client_id", clientId);
		params.put("server_id", orEmpty(lm.serverId));
		params.put("uid", u == null ? "" : u.uid);
		params.put("username", u == null ? "" : u.username);
		// open_game and before_login pass a null key and send only the base fields; a null value
		// is sent as an empty string.
		if (key != null) {
			params.put(key, orEmpty(value));
		}
		// Each call starts its own thread; a failed post is only logged, and the game is never
		// told.
		new Thread() {
			public void run() {
				try {
					NetUtil.httpPost(activity, LOG_URL, params, null);
				} catch (Exception e) {
					Log.w(TAG, type + " log: " + e);
				}
			}
		}.start();
	}

	private static String orEmpty(String v) {
		return v == null ? "" : v;
	}

	// ---------------- Facebook ----------------

	public void userLoginFB(Activity activity, CallbackManager callbackManager, final FBLoginCallback callback) {
		// Cancel and error both become onLoginFail, so the game cannot tell them apart.
		fbLogin(activity, callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult result) {
				callback.onLoginSuccess();
			}

			public void onCancel() {
				callback.onLoginFail();
			}

			public void onError(FacebookException error) {
				callback.onLoginFail();
			}
		});
	}

	private void fbLogin(Activity activity, CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		com.facebook.login.LoginManager fb = com.facebook.login.LoginManager.getInstance();
		// The callback only fires if the game passes its activity results to this CallbackManager.
		fb.registerCallback(callbackManager, callback);
		fb.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
	}

	/** A Graph call as the Facebook user, who signs in first when needed; callback gets null if that fails. */
	private void graph(final Activity activity, final CallbackManager callbackManager, final String path,
			final Bundle postParams, final GraphRequest.Callback callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			// A null postParams makes this a GET; any bundle makes it a POST.
			new GraphRequest(token, path, postParams, postParams == null ? HttpMethod.GET : HttpMethod.POST, callback)
					.executeAsync();
			return;
		}
		// Without a token the user signs in first, and then the same call is made again using the
		// new token.
		fbLogin(activity, callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult result) {
				graph(activity, callbackManager, path, postParams, callback);
			}

			public void onCancel() {
				// Callers treat a null response as failure.
				callback.onCompleted(null);
			}

			public void onError(FacebookException error) {
				callback.onCompleted(null);
			}
		});
	}

	private static JSONObject json(GraphResponse response) {
		return response == null ? null : response.getJSONObject();
	}

	/** The friends in the answer (only those who have the game when installedOnly); null on failure. */
	private static ArrayList<FBFriend> friends(GraphResponse response, boolean installedOnly) {
		// No response, no body or no data array gives null, which counts as an error; an empty
		// array gives an empty list.
		JSONObject o = json(response);
		JSONArray data = o == null ? null : o.optJSONArray("data");
		if (data == null) {
			return null;
		}
		ArrayList<FBFriend> list = new ArrayList<FBFriend>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject f = data.optJSONObject(i);
			// An entry with no installed field counts as false, so in installedOnly mode it is
			// skipped.
			if (installedOnly && !f.optBoolean("installed")) {
				continue;
			}
			FBFriend friend = new FBFriend();
			friend.id = f.optString("id");
			friend.fbName = f.optString("name");
			friend.imageURL = f.optString("picture");
			list.add(friend);
		}
		return list;
	}

	public void getFBfriendsList(Activity activity, CallbackManager callbackManager,
			FBGetFriendsListCallback callback) {
		friendsList(activity, callbackManager, false, callback);
	}

	public void getFBfriendsListWithAppInstall(Activity activity, CallbackManager callbackManager,
			FBLeaderBoardsFriendsCallback callback) {
		friendsList(activity, callbackManager, true, callback);
	}

	private void friendsList(Activity activity, CallbackManager callbackManager, final boolean installedOnly,
			final FBGetFriendsListCallback callback) {
		graph(activity, callbackManager, "me/friends", null, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				ArrayList<FBFriend> list = friends(response, installedOnly);
				// For example, two friends where neither has the game, with installedOnly set,
				// give an empty list and so ongetListNull.
				if (list == null) {
					callback.ongetListError();
				} else if (list.isEmpty()) {
					callback.ongetListNull();
				} else {
					callback.ongetListSuccess(list);
				}
			}
		});
	}

	public void inviteFBfriends(Activity activity, List<String> fbIds, String message,
			CallbackManager callbackManager, final FBInviteFriendsCallback callback) {
		Bundle params = new Bundle();
		// Ids are joined with commas, so ["1","2"] becomes "1,2".
		params.putString("to", TextUtils.join(",", fbIds));
		params.putString("message", message);
		graph(activity, callbackManager, "me/apprequests", params, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				// Only a reply with a request field counts as sent; a failed login arrives as a
				// null response and fails.
				if (json(response) != null && json(response).has("request")) {
					callback.onSuccess();
				} else {
					callback.onFail();
				}
			}
		});
	}

	/** 分享到 Facebook 动态；描述中的 {} 换成邀请码 */
	public void shareToFB(Activity activity, FBShareDoc doc, CallbackManager callbackManager,
			final FBShareCallback callback) {
		Bundle params = new Bundle();
		params.putString("name", doc.getName());
		// Every {} is replaced: "Code {}" with invite code AB12 becomes "Code AB12".
		params.putString("description", doc.getDescription().replace("{}", doc.getInviteCode()));
		params.putString("picture", doc.getPicture());
		params.putString("link", doc.getLink());
		graph(activity, callbackManager, "me/feed", params, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				// An id field in the reply means the post was made.
				if (json(response) != null && json(response).has("id")) {
					callback.onShareSuccess();
				} else {
					callback.onShareFail();
				}
			}
		});
	}
}
