// Stand-in for the Facebook SDK's login manager (com.facebook.login.LoginManager): instead of the
// Facebook app or web login, sign-in is a small dialog (name, Log in, Cancel) that registers the
// name with the Graph stand-in (POST http://graph.facebook.example/login).
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {
	private static final int REQUEST_LOGIN = 0xFB01;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** The callback last registered gets the next login result. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_LOGIN, new CallbackManager.Callback() {
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
				} else if (data == null) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				}
				return true;
			}
		});
	}

	/**
	 * The Graph stand-in grants every permission, so none are asked for. The result goes to the
	 * activity's onActivityResult, as the system hands it the SDK's login activity's result.
	 */
	public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
		showLoginDialog(activity, new CallbackManager.Callback() {
			public boolean onActivityResult(int resultCode, Intent data) {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_LOGIN, resultCode, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return true;
			}
		});
	}

	/**
	 * The sign-in screen (a dialog in place of the SDK's login activity). Log in registers the name and
	 * makes the token it gets the current one. It ends as that activity would, with a result: RESULT_OK,
	 * or RESULT_CANCELED with no data (cancelled) or with an "error" extra.
	 */
	public static void showLoginDialog(Activity activity, final CallbackManager.Callback result) {
		final EditText name = new EditText(activity);
		name.setHint("Name");
		new AlertDialog.Builder(activity).setTitle("Log in to Facebook").setView(name).setCancelable(false)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle params = new Bundle();
						params.putString("name", name.getText().toString().trim());
						new GraphRequest(null, "login", params, HttpMethod.POST, new GraphRequest.Callback() {
							public void onCompleted(GraphResponse response) {
								JSONObject json = response.getJSONObject();
								if (json != null && json.has("access_token")) {
									AccessToken.setCurrentAccessToken(new AccessToken(json.optString("access_token")));
									result.onActivityResult(Activity.RESULT_OK, null);
								} else {
									result.onActivityResult(Activity.RESULT_CANCELED,
											new Intent().putExtra("error", "Facebook login failed"));
								}
							}
						}).executeAsync();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.onActivityResult(Activity.RESULT_CANCELED, null);
					}
				}).show();
	}
}
