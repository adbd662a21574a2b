/*
 * Wraps a host Activity and, in onCreate, reads two string extras from its Intent to choose a
 * delegate ActivityHandler, then forwards each later lifecycle callback to that delegate. A
 * delegate is created only when _ssjj_from_ equals assistant and _ssjj_action_ equals
 * openFileChooser, both ignoring case. In every other case mHandler stays null and the callbacks
 * only log. onCreate must come first, because every forwarder checks mHandler.
 */
package com.welvaren.sdk.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.welvaren.sdk.assistant.handler.ActivityHandler;
import com.welvaren.sdk.assistant.handler.FileChooseHandler;
import com.welvaren.sdk.utils.LogUtil;

public class SdkHandleActivity extends ActivityHandler {

	private static final String TAG = SdkHandleActivity.class.getSimpleName();

	/**
	 * Null until onCreate picks a delegate; once it is set, it also marks onCreate as done, so
	 * repeat calls return early.
	 */
	private ActivityHandler mHandler = null;

	public SdkHandleActivity(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		if (mHandler != null) {
			LogUtil.i(TAG, "has onCreate!");
			return;
		}

		Intent intent = getActivity().getIntent();
		// With no Intent, or one not marked as coming from the assistant, no delegate is made and
		// a later onCreate tries again.
		if (intent == null) {
			LogUtil.i(TAG, "intent = null");
			return;
		}

		String from = intent.getStringExtra("_ssjj_from_");
		if (!"assistant".equalsIgnoreCase(from)) {
			LogUtil.i(TAG, "not assistant");
			return;
		}

		String action = intent.getStringExtra("_ssjj_action_");

		if ("openFileChooser".equalsIgnoreCase(action)) {
			mHandler = new FileChooseHandler(getActivity());
			// The delegate's onCreate runs at once with the same saved state, so it receives the
			// first lifecycle call the host got.
			mHandler.onCreate(savedInstanceState);
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		LogUtil.i(TAG, "onNewIntent");
		// Intents that arrive before a delegate exists are dropped, not queued.
		if (mHandler != null) {
			mHandler.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "onActivityResult");
		if (mHandler != null) {
			mHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i(TAG, "onConfigurationChanged");
		if (mHandler != null) {
			mHandler.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onStart() {
		LogUtil.i(TAG, "onStart");
		if (mHandler != null) {
			mHandler.onStart();
		}
	}

	@Override
	public void onRestart() {
		LogUtil.i(TAG, "onRestart");
		if (mHandler != null) {
			mHandler.onRestart();
		}
	}

	@Override
	public void onResume() {
		LogUtil.i(TAG, "onResume");
		if (mHandler != null) {
			mHandler.onResume();
		}
	}

	@Override
	public void onPause() {
		LogUtil.i(TAG, "onPause");
		if (mHandler != null) {
			mHandler.onPause();
		}
	}

	@Override
	public void onStop() {
		LogUtil.i(TAG, "onStop");
		if (mHandler != null) {
			mHandler.onStop();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		if (mHandler != null) {
			mHandler.onDestroy();
		}
	}

}
