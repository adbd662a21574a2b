/*
 * A FrameLayout that, after normal handling, passes every window focus change to its
 * ThailandPayView's setShowing, which PayDialogWindowView uses to resize the dialog.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.widget.FrameLayout;

class PayDialogFrameLayout extends FrameLayout {

	final ThailandPayView layout;
	
	PayDialogFrameLayout(ThailandPayView layout, Context context) {
		super(context);
		this.layout = layout;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		layout.setShowing(hasWindowFocus);
	}
}
