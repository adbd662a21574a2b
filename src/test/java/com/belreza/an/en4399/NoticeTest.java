/*
 * Checks local notices. StartNotice entries, the delay notice and the test notice each set an
 * alarm, and the test treats the alarm's request code as the notification id. Firing an alarm by
 * hand posts the notification only when its weekday and time match now and the game is not in
 * front. An end notice leaves a single alarm scheduled.
 */
package com.belreza.an.en4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.HostDriver;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	Host h;

	/** "type,day,hour,min" of a notice at the given minutes from now, on today's weekday (0 = Sunday) plus days. */
	static String at(int type, int days, int minutes) {
		// Calendar.add rolls the date, so adding minutes past midnight also moves the weekday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday. On a Tuesday at 14:30, at(2, 1, 0)
		// gives "2,3,14,30". On a Saturday, 7 - 1 + 1 = 7 wraps to 0, Sunday.
		return type + "," + (c.get(Calendar.DAY_OF_WEEK) - 1 + days) % 7 + "," + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE);
	}

	ShadowAlarmManager alarms() {
		return shadowOf(h.activity.getSystemService(AlarmManager.class));
	}

	/** The alarm set with this request code; fires it as the system does when its time comes. */
	ScheduledAlarm fire(int code) throws Exception {
		// Sends the PendingIntent of the first alarm with this request code, as the system would,
		// and returns that alarm. It returns null when no alarm has the code.
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == code) {
				a.operation.send();
				HostDriver.settle();
				return a;
			}
		}
		return null;
	}

	Notification posted(int id) {
		return shadowOf(h.activity.getSystemService(NotificationManager.class)).getNotification(id);
	}

	@Test
	public void noticesAreSetAndPostedWhenTheyFire() throws Exception {
		// Alarm 1 is a daily notice due now. The "3,0,0,0" entry gets alarm 4, 60 s out after
		// SetDelayNotice 60. testdelay 5 sets alarm 5 at 5 s.
		h = new Host().type("StartNotice " + at(1, 0, 0) + ",Daily,Come back#3,0,0,0,Gift,Your gift waits")
				.type("SetDelayNotice 60").type("testdelay 5");
		long now = new Date().getTime();
		ScheduledAlarm daily = fire(1), gift = fire(4), test = fire(5);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		// The 10 s tolerance covers the time between scheduling and reading now.
		assertEquals(now + 60000, gift.triggerAtTime, 10000);
		assertEquals(now + 5000, test.triggerAtTime, 10000);
		assertEquals("Come back", posted(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Gift", posted(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Test notice after 5s", posted(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void dailyNoticesShowOnlyAtTheirTimeAndWeekday() throws Exception {
		// These are three daily entries, alarms 1 to 3: one due two hours from now, one due now on
		// tomorrow's weekday, and one due now today. Only the last matches.
		h = new Host().type("StartNotice " + at(1, 0, 120) + ",Late,x#" + at(2, 1, 0) + ",Tomorrow,x#" + at(2, 0, 0) + ",Today,x");
		fire(1);
		fire(2);
		fire(3);
		assertNull(posted(1));
		assertNull(posted(2));
		assertEquals("Today", posted(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void anEndNoticeCancelsTheDailyOnesAndNothingShowsWhileTheGameIsInFront() throws Exception {
		h = new Host().type("StartNotice " + at(1, 0, 0) + ",Daily,x#4,0,0,0,Bye,x").type("SetDelayNotice 1");
		// A task list with MainActivity on top makes the game appear to be in front, so alarm 1
		// posts nothing.
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(h.activity, MainActivity.class);
		shadowOf(h.activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
		fire(1);
		assertNull(posted(1));
		// With the task list emptied, the game is no longer in front, so the end notice posts.
		shadowOf(h.activity.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
		fire(4);
		assertEquals("Bye", posted(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
