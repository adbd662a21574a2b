package com.ssj.ssjsdklib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the alarms that EventReceiver turns into local notifications (action
 * "game.ACTION_EVENT_ALARM", extras type, id, hour, min, day, title, content). The daily notices
 * use request codes 1 to 3, which EventReceiver cancels for a type 4 notice; the condition notice
 * uses 4 and the test notice 5. Times are in seconds.
 */
public class EventManager {
	private static EventManager instance;
	private Context context;
	private Intent condition;

	public static synchronized EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	/**
	 * delaytime: notices joined by "#", each "type,day,hour,min,title,content". Types 1 (every day
	 * at hour:min) and 2 (on weekday day, 0 = Sunday, at hour:min) are set as daily alarms in
	 * place of the earlier ones, at most three; type 3 (always) or 4 (ends the daily notices) is
	 * kept as the condition notice that SetConditionNotice sets.
	 */
	public void InitEvent(Activity activity, String delaytime) {
		context = activity.getApplicationContext();
		condition = null;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int code = 1; code <= 3; code++) {
			am.cancel(pending(code, new Intent("game.ACTION_EVENT_ALARM")));
		}
		int code = 0;
		for (String notice : delaytime.split("#")) {
			String[] f = notice.split(",", 6);
			if (f.length < 6) {
				continue;
			}
			int hour = Integer.parseInt(f[2].trim());
			int min = Integer.parseInt(f[3].trim());
			Intent it = intent(Integer.parseInt(f[0].trim()), f[4], f[5])
					.putExtra("day", Integer.parseInt(f[1].trim())).putExtra("hour", hour).putExtra("min", min);
			if (it.getIntExtra("type", 0) >= 3) {
				condition = it.putExtra("id", 4);
			} else if (++code > 3) {
				SDKDebug.Log("InitEvent: more than three daily notices, dropped " + notice);
			} else {
				it.putExtra("id", code);
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				if (c.getTimeInMillis() <= System.currentTimeMillis()) {
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
				am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending(code, it));
				SDKDebug.Log("InitEvent: daily notice " + code + " at " + hour + ":" + min);
			}
		}
	}

	/** Sets the condition notice to fire once, time seconds from now; a later call moves it. */
	public void SetConditionNotice(int time) {
		if (condition == null) {
			SDKDebug.Log("SetConditionNotice: no condition notice");
			return;
		}
		set(4, condition, time);
	}

	/** A type 3 notice titled with the app's name, time seconds from now. */
	public void OnTestNotice(Activity activity, int time) {
		context = activity.getApplicationContext();
		set(5, intent(3, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
				"Test notice after " + time + "s").putExtra("id", 5), time);
	}

	/** Posts a notification now, with the icon and activity given to SsjSDK.InitSDKLlib. */
	public void ShowNotice(Context ct, int id, String title, String content) {
		SsjSDK sdk = SsjSDK.getInstance();
		Intent open = new Intent(ct, sdk.activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification n = new Notification.Builder(ct).setSmallIcon(sdk.icon).setContentTitle(title)
				.setContentText(content).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ct, id, open, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		((NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}

	private Intent intent(int type, String title, String content) {
		return new Intent("game.ACTION_EVENT_ALARM").putExtra("type", type)
				.putExtra("title", title).putExtra("content", content);
	}

	private PendingIntent pending(int code, Intent it) {
		return PendingIntent.getBroadcast(context, code, it, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void set(int code, Intent it, int time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, pending(code, it));
		SDKDebug.Log("notice " + code + " in " + time + "s");
	}
}
