/*
 * Checks what starting MainActivity reports: an open_game log and a launch event sent to the
 * tracking server. It also checks the start time stored in the "activity_time_log" preferences. A
 * second-day or third-day login event is chosen from the time since the stored last start.
 */
package com.belreza.an.en4399;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	static final long DAY = 86400000L;

	SharedPreferences days() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("activity_time_log", 0);
	}

	@Test
	public void startLogsTheOpenGameAndTracksTheLaunch() throws Exception {
		new Host();
		Host.request("sdk.php", "type=open_game", "client_id=YOUR_CLIENT_ID");
		Host.request("track.appsflyer.example/track", "event=launch", "dev_key=YOUR_APPSFLYER_DEV_KEY", "currency=USD");
		// The stored start time must be within a minute of now.
		assertTrue(Math.abs(new Date().getTime() - days().getLong("activity_time", 0)) < 60000);
	}

	@Test
	public void startTracksTheSecondAndThirdDaySinceTheLastStart() throws Exception {
		// The last start is set to 2 days and 1 hour ago, which yields the "second day login"
		// event.
		days().edit().putLong("activity_time", new Date().getTime() - 2 * DAY - 3600000).commit();
		new Host();
		Host.request("track", "event=second day login");
		// Three days and an hour ago yields "third day login" instead.
		days().edit().putLong("activity_time", new Date().getTime() - 3 * DAY - 3600000).commit();
		new Host();
		Host.request("track", "event=third day login");
	}
}
