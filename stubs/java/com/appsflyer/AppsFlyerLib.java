// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): each tracking call is
// posted off the main thread to the attribution stand-in server, http://track.appsflyer.example/track
// (dev_key, currency, app_id, event, value, and device_id unless device tracking is disabled).
package com.appsflyer;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AppsFlyerLib {
	private static boolean trackingDisabled;
	private static String devKey = "";
	private static String currency = "";

	public static void setDeviceTrackingDisabled(boolean disabled) {
		trackingDisabled = disabled;
	}

	/** The stand-in server speaks plain HTTP only, so there is no secure channel to fall back from. */
	public static void setUseHTTPFalback(boolean use) {
	}

	public static void setAppsFlyerKey(String key) {
		devKey = key;
	}

	public static void setCurrencyCode(String code) {
		currency = code;
	}

	/** Reports a launch of the app. */
	public static void sendTracking(Context context) {
		sendTrackingWithEvent(context, "launch", "");
	}

	public static void sendTrackingWithEvent(Context context, final String event, final String value) {
		try {
			String body = "dev_key=" + URLEncoder.encode(devKey, "UTF-8") + "&currency=" + URLEncoder.encode(currency, "UTF-8")
					+ "&app_id=" + context.getPackageName() + "&event=" + URLEncoder.encode(event, "UTF-8")
					+ "&value=" + URLEncoder.encode(value, "UTF-8");
			if (!trackingDisabled) {
				body += "&device_id=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			final byte[] data = body.getBytes("UTF-8");
			new Thread() {
				public void run() {
					try {
						HttpURLConnection c = (HttpURLConnection) new URL("http://track.appsflyer.example/track").openConnection();
						c.setRequestMethod("POST");
						c.setDoOutput(true);
						OutputStream out = c.getOutputStream();
						out.write(data);
						out.close();
						Log.i("AppsFlyer", event + " " + c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), "UTF-8"));
						c.disconnect();
					} catch (Exception e) {
						Log.w("AppsFlyer", event + ": " + e);
					}
				}
			}.start();
		} catch (Exception e) {
			Log.w("AppsFlyer", event + ": " + e);
		}
	}
}
