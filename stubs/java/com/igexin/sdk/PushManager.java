// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): no push service runs here; each call
// is reported to the push stand-in server (POST http://push.getui.example/<action>, cid = this
// install's client id) off the main thread, in the order of the calls, and the on/off state is kept.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushManager {
	private static PushManager instance;
	private static final ExecutorService reports = Executors.newSingleThreadExecutor();
	private boolean on;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		on = true;
		report(context, "initialize", "");
	}

	/** Quiet from beginHour for duration hours; refused while the service is off or for hours outside 0-23. */
	public boolean setSilentTime(Context context, int beginHour, int duration) {
		if (!on || beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
			return false;
		}
		report(context, "silent_time", "&start=" + beginHour + "&duration=" + duration);
		return true;
	}

	public void turnOnPush(Context context) {
		on = true;
		report(context, "turn_on", "");
	}

	public void turnOffPush(Context context) {
		on = false;
		report(context, "turn_off", "");
	}

	public void stopService(Context context) {
		on = false;
		report(context, "stop", "");
	}

	private void report(Context context, final String action, String params) {
		SharedPreferences sp = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String cid = sp.getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("cid", cid).commit();
		}
		final String body = "cid=" + cid + params;
		reports.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL("http://push.getui.example/" + action).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					Log.i("PushManager", action + " " + c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), "UTF-8"));
					c.disconnect();
				} catch (Exception e) {
					Log.w("PushManager", action + ": " + e);
				}
			}
		});
	}
}
