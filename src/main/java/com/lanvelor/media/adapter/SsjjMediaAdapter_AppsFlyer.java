/*
 * Starts AppsFlyer tracking when a dev key is configured and reports return visits as events. init
 * saves each launch time in the private preferences file "activity_time_log". On the next launch
 * it counts the whole days since that save, and event forwards named events to AppsFlyer.
 */
package com.lanvelor.media.adapter;

import android.app.Activity;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.lanvelor.media.config.SsjjMediaConfig;
import com.lanvelor.media.union.SsjjMediaAdapter;
import com.lanvelor.media.union.SsjjMediaLogUtil;

public class SsjjMediaAdapter_AppsFlyer extends SsjjMediaAdapter{
	@Override
	public void init(Activity activity){
		SsjjMediaLogUtil.i("Media init AppsFlyer");
		// With an empty key, both tracking and the launch-time record are skipped.
		if(!SsjjMediaConfig.appsflyerDevKey.equals(""))
		{
			final SharedPreferences mySharedPreferences = activity.getSharedPreferences("activity_time_log", Activity.MODE_PRIVATE);
			
			AppsFlyerLib.setDeviceTrackingDisabled(false);
			AppsFlyerLib.setUseHTTPFalback(false);
			AppsFlyerLib.setAppsFlyerKey(SsjjMediaConfig.appsflyerDevKey);
			AppsFlyerLib.setCurrencyCode(SsjjMediaConfig.appsflyerCurrencyCode);
			AppsFlyerLib.sendTracking(activity.getApplicationContext());
			
			long activity_time = mySharedPreferences.getLong("activity_time", 0);
			// Integer division floors the elapsed time to whole days. For example, 2.5 days gives
			// 2 and sends "second day login". On a first launch the stored time is 0, so the day
			// count is huge and no event is sent.
			if((System.currentTimeMillis()-activity_time)/(1000 * 60 * 60 * 24)==2)
			{
				event(activity, "second day login", "");
			}
			else if((System.currentTimeMillis()-activity_time)/(1000 * 60 * 60 * 24)==3)
			{
				event(activity, "third day login", "");
			}
			// Overwritten on every launch, so the next count runs from this launch, not from the
			// first one.
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putLong("activity_time", System.currentTimeMillis());
			editor.commit();
					
		}
	}

	@Override
	public void event(Activity activity, String event,String param){
		AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), event, param);
	}
}
