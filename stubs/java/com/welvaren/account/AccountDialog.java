// Stand-in for the vendor's account service (its sign-in screen and account server): a plain login
// dialog that issues the account fields itself, on this machine: suid derived from the user name, a
// timestamp, a new token and sign = md5(suid + username + timestamp + token). "Play as guest" issues a
// temporary account (a new guest name, isTempAccount "1"), which a later named login binds.
package com.welvaren.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class AccountDialog {
	public interface Callback {
		/** account: suid, username, timestamp, token, sign; isTempAccount "1" for a guest */
		void onLogin(Bundle account);

		void onCancel();

		void onError(String message);
	}

	public static void show(Activity activity, final Callback callback) {
		final EditText name = new EditText(activity);
		name.setHint("User name");
		new AlertDialog.Builder(activity).setTitle("Log in").setView(name).setCancelable(false)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String username = name.getText().toString().trim();
						if (username.length() == 0) {
							callback.onError("Please enter a user name");
							return;
						}
						callback.onLogin(account(username));
					}
				}).setNeutralButton("Play as guest", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle account = account("guest-" + UUID.randomUUID().toString().substring(0, 8));
						account.putString("isTempAccount", "1");
						callback.onLogin(account);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel();
					}
				}).show();
	}

	private static Bundle account(String username) {
		String suid = String.valueOf(Long.parseLong(md5(username).substring(0, 7), 16));
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String token = UUID.randomUUID().toString().replace("-", "");
		Bundle account = new Bundle();
		account.putString("suid", suid);
		account.putString("username", username);
		account.putString("timestamp", timestamp);
		account.putString("token", token);
		account.putString("sign", md5(suid + username + timestamp + token));
		return account;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
