/*
 * A TextView tied to a ThailandPayView that skips all focus-change handling and always answers
 * true to isFocused.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.graphics.Rect;
import android.widget.TextView;

class FocusableTextView extends TextView {
	
	final ThailandPayView layout;
	
	FocusableTextView(final ThailandPayView layout, Context context) {
		super(context);
		this.layout = layout;
	}

	/**
	 * Empty, so the superclass focus-change handling never runs.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	
}
