package com.welvaren.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvaren.sdk.share.EventHandler;

/**
 * Base of the host's <package>.wxapi.WXEntryActivity: hands each WeChat callback intent to the
 * share EventHandler and closes when it says so.
 */
public class WXEventHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (EventHandler.getInstance().doOnCreate(this, getIntent(), savedInstanceState)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (EventHandler.getInstance().doOnNewIntent(intent)) {
			finish();
		}
	}
}
