package com.welvaren.sdk.assistant.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * SdkActivity handler base.
 *
 */
public abstract class ActivityHandler
{
	private static final String TAG = ActivityHandler.class.getSimpleName();

	/**
	 * The activity.
	 */
	private Activity mActivity = null;

  /**
   * C'tor.
   */
  public ActivityHandler(Activity activity) {
		mActivity = activity;
  }

	/**
	 * Get activity as abstract.
	 */
	protected Activity getActivity() {
		return mActivity;
	}

	/**
	 * Locks the activity to portrait or landscape.
	 */
	protected void setOrientation(boolean isPortrait) {
		// Stays in effect until another orientation is requested, so every handler that needs the
		// other layout must set it itself.
		mActivity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Creates an intent that opens SdkActivity with the given action.
	 */
	public static Intent createIntent(Context context, String action) {
  	Intent intent = new Intent();
  	fillIntent(context, intent, action);
  	return intent;
	}

	/**
	 * Targets the intent at SdkActivity and marks it as coming from the assistant.
	 */
	public static void fillIntent(Context context, Intent intent, String action) {
  	// The class name is resolved within the given context's package, so SdkActivity must be
  	// declared in that app's manifest.
  	intent.setClassName(context, "com.welvaren.sdk.SdkActivity");
  	// Any values the caller already put under these two keys are overwritten.
  	intent.putExtra("_ssjj_from_", "assistant");
  	intent.putExtra("_ssjj_action_", action);
  }

  /**
   * Fills the intent and starts SdkActivity with it.
   */
	public static void openSdkActivity(Context context, Intent intent, String action) {
		// The caller's intent is changed in place; its other extras and flags are kept.
		fillIntent(context, intent, action);
    // From a context that is not an Activity, the caller must already have set
    // FLAG_ACTIVITY_NEW_TASK on the intent.
    context.startActivity(intent);
	}

  /**
   * Called when activity onCreate.
   */
  public void onCreate(Bundle savedInstanceState) {
  }

  /**
   * Called when activity onNewIntent.
   */
  public void onNewIntent(Intent intent) {
  }

  /**
   * Called when activity onActivityResult.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

	/**
	 * Called when activity onConfigurationChanged.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	}

  /**
   * Called when activity onStart.
   */
  public void onStart() {
  }

  /**
   * Called when activity onRestart.
   */
  public void onRestart() {
  }

	/**
	 * Called when activity onResume.
	 */
	public void onResume() {
	}

	/**
	 * Called when activity onPause.
	 */
	public void onPause() {
	}

	/**
	 * Called when activity onStop.
	 */
	public void onStop() {
	}

  /**
   * Called when activity onDestroy.
   */
  public void onDestroy() {
  }
}
