package com.lanvelor.media.union;

import android.app.Activity;
import android.content.Intent;

/**
 * One media (tracking) channel. SsjjMediaSDK loads the subclass com.lanvelor.media.adapter.SsjjMediaAdapter_<flag>
 * and hands it the activity's lifecycle; the lifecycle calls do nothing unless a channel needs them.
 */
public abstract class SsjjMediaAdapter {
	public abstract void init(Activity activity);

	public abstract void event(Activity activity, String event, String param);

	public void onNewIntent(Intent intent) {}
	public void onStart() {}
	public void onStop() {}
	public void onRestart() {}
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
