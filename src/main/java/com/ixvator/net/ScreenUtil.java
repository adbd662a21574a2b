/*
 * Copies the pixel width and height from an activity's resource display metrics into a new Screen
 * holder on each call, so callers can change the returned fields without affecting each other.
 */
package com.ixvator.net;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtil {
	public static class Screen {
		public int width;
		public int height;

		/** 宽*高，如 1080*1920 */
		@Override
		public String toString() {
			return width + "*" + height;
		}
	}

	public static Screen getScreenPix(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Screen screen = new Screen();
		screen.width = dm.widthPixels;
		screen.height = dm.heightPixels;
		return screen;
	}
}
