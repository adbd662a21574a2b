/*
 * Sends one log record to a remote log endpoint as an HTTP GET, built from the common parameters,
 * the user's token, the given type, operation and message, and a timestamp taken when the call is
 * made.
 */
package com.welvaren.sdk.pay;

import android.text.format.Time;

import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.xutils.a_2;

public class MolLogReporter {
	private static MolLogReporter instance;

	public static MolLogReporter getInstance() {
		if (instance == null) {
			instance = new MolLogReporter();
		}
		return instance;
	}

	public void reportMolLog(String msgType, String molOperation, String strLog) {
		Time time = new Time();
		time.setToNow();
		// The +1 corrects Time's zero-based month. The parts are joined without zero padding, so
		// month 1 with day 12 and month 11 with day 2 both give 112 at that position.
		String molTime = "" + time.year + (time.month + 1) + time.monthDay + time.hour + time.minute + time.second;
		
		com.welvaren.xutils.c.g params = new  com.welvaren.xutils.c.g();
		LoginManager.getInstance().paramBuilder.addCommonParams(params);
		params.a("oauth_token", LoginManager.getInstance().getUserInfo().oauthToken);
		params.a("mol_type", msgType);
		params.a("mol_operation", molOperation);
		params.a("mol_time", molTime);
		params.a("mol_message", strLog);
		
		a_2 httpUtils = new a_2();
		httpUtils.a(com.welvaren.xutils.c.b.d.GET, "https://log.sdk.example/sdk.php",params, new LogRequestCallback(this));
	}
}
