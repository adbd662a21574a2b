/*
 * Builds a full-screen, untitled Dialog with a transparent window and no padding, centred and
 * closed by a touch outside it. Showing and dismissing it drive AssiManager's hide timer: it is
 * cancelled a second after show and restarted on dismiss. Config.init runs first on every call.
 */
package com.welvaren.sdk.assistant.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.assi.AssiManager;

public class SdkDialog {

	public static Dialog getDialog(Context context) {
		Config.init(context);
		int incomingGravity = Gravity.CENTER;
		int incomingAnmationStyle = 0;
		// Theme 0 selects the default dialog theme, so the setTheme branch below does not run.
		Dialog popupDialog = new Dialog(context, incomingAnmationStyle) {
			public void show() {
				super.show();
				// The Thread serves only as the Runnable posted to the decor view with a 1000 ms
				// delay; it is never started.
				getWindow().getDecorView().postDelayed(new Thread() {
					public void run() {
						// Not after a dismiss within that second, which restarted the timer.
						if (isShowing()) {
							AssiManager.getInstance().cancelTimeForHide();
						}
					}
				}, 1000);
			}

			public void dismiss() {
				super.dismiss();
				AssiManager.getInstance().startTimeForHide();
			}

		};
		Window window = popupDialog.getWindow();
		// requestWindowFeature must come before any content is set, so it is done while the dialog
		// is still being built.
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (incomingAnmationStyle > 0) {
			popupDialog.getContext().setTheme(incomingAnmationStyle);
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = incomingGravity;
		lp.horizontalMargin = 0;
		lp.verticalMargin = 0;
		lp.horizontalWeight = 0;
		lp.verticalWeight = 0;
		lp.alpha = 1f;
		window.setAttributes(lp);
		// A null window background plus a transparent decor view leaves only the content visible
		// over the activity.
		window.setBackgroundDrawable(null);
		popupDialog.onWindowAttributesChanged(lp);
		popupDialog.setCanceledOnTouchOutside(true);
		View popupView = window.getDecorView();
		popupView.setBackgroundColor(Color.TRANSPARENT);
		popupView.setPadding(0, 0, 0, 0);
		return popupDialog;
	}
}
