/*
 * One shared instance keeps the adapter list. init must run before the lifecycle methods; until
 * then they loop over an empty list and do nothing. Each lifecycle call reaches the adapters in
 * Media_flag order.
 */
package com.lanvelor.media.union;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.media.config.SsjjMediaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the adapters named by SsjjMediaConfig.Media_flag and hands the activity's lifecycle to
 * each of them.
 */
public class SsjjMediaSDK {
	private static SsjjMediaSDK instance;
	private final List<SsjjMediaAdapter> adapters = new ArrayList<SsjjMediaAdapter>();

	public static synchronized SsjjMediaSDK getInstance() {
		if (instance == null) {
			instance = new SsjjMediaSDK();
		}
		return instance;
	}

	public void init(Activity activity) {
		// Clearing first means a second init replaces the adapters instead of adding them twice.
		adapters.clear();
		for (String flag : SsjjMediaConfig.Media_flag) {
			SsjjMediaAdapter adapter;
			try {
				// The flag is appended to a fixed class name, e.g. flag X loads SsjjMediaAdapter_X
				// through its no-argument constructor; a missing class or a failed construction is
				// only logged, and that flag is skipped.
				adapter = (SsjjMediaAdapter) Class.forName("com.lanvelor.media.adapter.SsjjMediaAdapter_" + flag).newInstance();
			} catch (Exception e) {
				SsjjMediaLogUtil.i("Media " + flag + " has no adapter: " + e);
				continue;
			}
			// An adapter is added to the list before its own init runs, and an exception from that
			// init is not caught here.
			adapters.add(adapter);
			adapter.init(activity);
		}
	}

	public void onNewIntent(Intent intent) {
		for (SsjjMediaAdapter a : adapters) a.onNewIntent(intent);
	}

	public void onStart() {
		for (SsjjMediaAdapter a : adapters) a.onStart();
	}

	public void onStop() {
		for (SsjjMediaAdapter a : adapters) a.onStop();
	}

	public void onRestart() {
		for (SsjjMediaAdapter a : adapters) a.onRestart();
	}

	public void onPause() {
		for (SsjjMediaAdapter a : adapters) a.onPause();
	}

	public void onResume() {
		for (SsjjMediaAdapter a : adapters) a.onResume();
	}

	public void onDestroy() {
		for (SsjjMediaAdapter a : adapters) a.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (SsjjMediaAdapter a : adapters) a.onActivityResult(requestCode, resultCode, data);
	}
}
