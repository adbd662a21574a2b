// Stand-in for the Facebook SDK 3.x session (com.facebook.Session): opening one signs in through the
// stand-in's login dialog (com.facebook.login.LoginManager.showLoginDialog); an open session holds
// the access token the Graph stand-in issued.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		/** The Graph stand-in grants every permission, so none are asked for. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session active;
	private SessionState state = SessionState.CREATED;
	private String token;

	public static Session getActiveSession() {
		if (active == null) {
			active = new Session();
		}
		return active;
	}

	/** Makes a new active session; a cached access token opens it without the login dialog. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session();
		if (AccessToken.getCurrentAccessToken() != null) {
			active.opened(callback);
		} else if (allowLoginUI) {
			active.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return active;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return token;
	}

	public void openForRead(final OpenRequest request) {
		state = SessionState.OPENING;
		LoginManager.showLoginDialog(request.activity, new CallbackManager.Callback() {
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					opened(request.callback);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					request.callback.call(Session.this, state, data == null ? new FacebookOperationCanceledException()
							: new FacebookException(data.getStringExtra("error")));
				}
				return true;
			}
		});
	}

	private void opened(StatusCallback callback) {
		state = SessionState.OPENED;
		token = AccessToken.getCurrentAccessToken().getToken();
		callback.call(this, state, null);
	}
}
