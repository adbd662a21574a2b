/*
 * Passes each lifecycle callback of this Android activity on to a single handler object, always
 * after the framework's own step has run. The SDK's screens, such as the file chooser, can then
 * live behind this one activity and change only the handler.
 */
package com.welvaren.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.welvaren.sdk.assistant.SdkHandleActivity;

/**
 * The SDK's own activity: every lifecycle call goes to a SdkHandleActivity, which picks the
 * handler from the launch intent.
 */
public class SdkActivity extends Activity {

	/**
	 * Built with the activity object itself, so it is there before the first lifecycle callback
	 * arrives.
	 */
	private SdkHandleActivity mHandler = new SdkHandleActivity(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super runs before the handler in every callback, so the handler always sees the activity
		// after the framework's step, including teardown in onDestroy.
		super.onCreate(savedInstanceState);
		mHandler.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mHandler.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mHandler.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHandler.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mHandler.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.onDestroy();
	}
}
