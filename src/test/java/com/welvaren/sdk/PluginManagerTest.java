/*
 * Builds a logged-in plugin state and checks the signed parameters the manager produces. logIn
 * clears the plugin and manager singletons and loads data on a fresh activity. It then delivers a
 * responseUser notification carrying the user bundle, which makes a user known before the
 * parameters are requested. Each signature is recomputed with CyptoUtil.md5 from the returned
 * values and compared.
 */
package com.welvaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welvaren.sdk.assistant.SsjjNet;
import com.welvaren.sdk.assistant.entity.AppInfo;
import com.welvaren.sdk.utils.CyptoUtil;
import com.welvaren.sdk.utils.NetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The parameters the assistant signs (the shared link's token, the share report's flag) and how it starts. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

	static PluginManager logIn(String suid) {
		// Clearing both static singletons gives each test no user and no config; otherwise state
		// from an earlier test would carry over.
		ReflectionHelpers.setStaticField(Plugin.class, "mPlugin", null); // a new process
		ReflectionHelpers.setStaticField(PluginManager.class, "mPluginManager", null);
		PluginManager pm = PluginManager.getInstance();
		pm.loadData(Robolectric.buildActivity(Activity.class).setup().get()); // nobody answers yet
		Bundle head = new Bundle(), user = new Bundle();
		head.putString("to", "assistant");
		head.putString("action", "responseUser");
		user.putString("suid", suid);
		user.putString("username", "u" + suid);
		user.putString("access_token", "tok");
		// The array holds the head bundle, which routes the message to the assistant with action
		// responseUser, followed by the user bundle.
		Plugin.getInstance().onNotifyChanged(new Object[] { head, user });
		return pm;
	}

	@Test
	public void shareLinkTokenSignsUserPlaceAndTime() {
		// parseUrl expects a full URL, so the query string is prefixed with a placeholder host.
		Bundle p = NetUtil.parseUrl("http://x/?" + logIn("123").getShareLinkParams());
		assertEquals("123", p.getString("suid"));
		assertEquals("9", p.getString("comeFrom"));
		long ts = Long.parseLong(p.getString("ts"));
		assertTrue(Math.abs(ts - System.currentTimeMillis() / 1000) < 5); // in seconds
		assertEquals(CyptoUtil.md5("123" + "9" + ts), p.getString("token")); // no config yet: no share key
	}

	@Test
	public void shareReportFlagSignsDataAndTime() throws Exception {
		Bundle p = logIn("456").getShareFinishParams(2, 4, 1, 0);
		JSONObject data = new JSONObject(p.getString("data"));
		assertEquals("456", data.getString("uid"));
		assertEquals("2", data.getString("shareType"));
		assertEquals("4", data.getString("sharePlace"));
		assertEquals("1", data.getString("status"));
		assertEquals(p.getString("time"), data.getString("eventTime"));
		// The flag is the lowercase MD5 of the data JSON text, then the time, then the event key.
		// The same time string also appears inside data as eventTime.
		assertEquals(CyptoUtil.md5(p.getString("data") + p.getString("time") + "YOUR_EVENT_SIGN_KEY").toLowerCase(), p.getString("flag"));
	}

	@Test
	public void shareReportWithoutPhoneRightsSendsThePlaceholderDevice() throws Exception {
		// The phone-state permission is withdrawn and the cached AppInfo cleared, so the device id
		// is read again without rights and must come out as the fixed placeholder.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		ReflectionHelpers.setStaticField(AppInfo.class, "mDefaultAppInfo", null);
		JSONObject data = new JSONObject(logIn("789").getShareFinishParams(2, 4, 1, 0).getString("data"));
		assertEquals("0000000000000", data.getString("did"));
	}

	@Test
	public void dataRequestsStayHttpsOn2G() {
		// GET_DATA is a private static, so it is read by reflection after check2G(true) has run.
		SsjjNet.check2G(true);
		String url = ReflectionHelpers.getStaticField(SsjjNet.class, "GET_DATA");
		assertTrue(url, url.startsWith("https://"));
	}

	@Test
	public void showTakesAVersionNameEndingInALetter() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// getInternalMutablePackageInfo edits the installed package info in place, so show reads
		// version 1.0.1b.
		Shadows.shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.0.1b";
		Plugin.getInstance().show(a); // no crash
	}
}
