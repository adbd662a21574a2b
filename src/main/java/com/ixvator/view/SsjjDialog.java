/*
 * Builds a dialog without a title whose window fills the screen, centred, at full weight and
 * opacity, with no background drawable. The one-argument constructor also makes it fullscreen,
 * while the theme constructor applies the given theme.
 */
package com.ixvator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class SsjjDialog extends Dialog {

	public SsjjDialog(Context context) {
		super(context);

		init(1, true);
	}

	public SsjjDialog(Context context, int theme) {
		super(context, theme);

		init(theme, false);
	}

	private void init(int theme, boolean isFullScreen) {
		Window window = getWindow();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isFullScreen) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Only a positive theme id is set on the context.
		if (theme > 0) {
			getContext().setTheme(theme);
		}

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.CENTER;
		lp.horizontalMargin = 0.0f;
		lp.verticalMargin = 0.0f;
		lp.horizontalWeight = 1.0f;
		lp.verticalWeight = 1.0f;
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		window.setBackgroundDrawable(null);
	}
}
