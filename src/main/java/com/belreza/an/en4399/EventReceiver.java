/*
 * Turns alarm broadcasts into status-bar notifications and can cancel a set of repeating alarms.
 * The int extra "type" chooses the rule: type 1 notifies only near the clock time in "hour" and
 * "min", type 2 only on the weekday in "day", type 4 first cancels the alarms and then notifies,
 * and any other type notifies at once. Every path that does not return early ends in
 * notification(), which posts the "title" and "content" extras under the "id" extra. It posts
 * nothing while this app's task is in front.
 */
package com.belreza.an.en4399;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.R;
import com.ssj.ssjsdklib.SDKDebug;

import java.util.Calendar;
import java.util.List;

public class EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SDKDebug.Log("EventReceiver.onReceive(XXXXXXXX)" + intent.getAction());
        int eventtype = intent.getIntExtra("type", 0);
        if(eventtype!=4){
	        long time = System.currentTimeMillis();
	        Calendar mCalendar = Calendar.getInstance();   
	        mCalendar.setTimeInMillis(time);   

	        if (eventtype == 1) {
	            // Alarm time as minutes since midnight, with 0 used for a missing extra.
	            int alarmMinutes =intent.getIntExtra("hour", 0) * 60 + intent.getIntExtra("min", 0);
	            int nowMinutes =mCalendar.get(Calendar.HOUR_OF_DAY) * 60
	                    + mCalendar.get(Calendar.MINUTE);
	            // Circular distance on a 1440-minute day, so alarms near midnight still match. For
	            // example, an alarm at 23:55 (1435) and a clock at 00:03 (3) give abs 1432,
	            // min(1432, 8) = 8, and the notification is shown.
	            if (Math.min(Math.abs(alarmMinutes - nowMinutes), 24 * 60 - Math.abs(alarmMinutes - nowMinutes)) > 10) {
	                SDKDebug.Log("误差超过10分钟不弹提示 " + "time1=" + alarmMinutes + " time2="
	                        + nowMinutes);
	                return;
	            }
	        }
	        if (eventtype != 3) {
	            // Calendar.DAY_OF_WEEK counts Sunday as 1, so "day" is zero-based from Sunday. For
	            // example, day 1 matches Monday (2).
	            if ((eventtype == 2)
	                    && ((intent.getIntExtra("day", 0) + 1) != mCalendar
	                            .get(Calendar.DAY_OF_WEEK))) {
	                return;
	            }
	        }
        }else{
	        // Type 4 does not return after cancelling, so it still posts its own notification
	        // below.
	        CancelDayNotice(context);
        }
        notification(intent.getIntExtra("id", 0),context,intent.getStringExtra("title"),intent.getStringExtra("content"));
    }

    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package; an empty task list counts as not on top.
     */
    protected boolean isTopActivity(Context ct) {
        String packageName = ct.getPackageName();
        ActivityManager activityManager = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if ((tasksInfo.size() > 0) && packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * A notification that reuses an earlier id replaces the old one.
     */
    private void notification(int id,Context ct,String title,String content) {
        if (!isTopActivity(ct)) {
            NotificationManager manager = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);        
            // The message text is used here as the ticker.
            Notification notification = new Notification(R.drawable.app_icon,
            		content,
                    System.currentTimeMillis());        
            // Uses the default sound, vibration and lights, and removes the notification when it
            // is tapped.
            notification.defaults = Notification.DEFAULT_ALL;        
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(ct, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(ct.getApplicationContext(),
                    0, intent, 0);
            notification.setLatestEventInfo(ct.getApplicationContext(), title, content, pi);
            manager.notify(id , notification);
        }
    }
    
    public void OnTestNotice(Context ct){
    }
    
    /**
     * A broadcast PendingIntent matches on action and request code, so this cancels any alarm
     * registered for "game.ACTION_EVENT_ALARM" with request code 1, 2 or 3.
     */
    private void CancelDayNotice(Context ct){
    	//获取AlarmManager系统服务 			
		AlarmManager am = (AlarmManager)ct.getSystemService(Context.ALARM_SERVICE);       

		Intent intent = new Intent("game.ACTION_EVENT_ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(ct, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
		sender = PendingIntent.getBroadcast(ct, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
		sender = PendingIntent.getBroadcast(ct, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
		SDKDebug.Log("CancelDayNotice() 取消每日提示");
    }

}
