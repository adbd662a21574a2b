/*
 * Returns false for every key, back included, so the dialog's default handling runs; since
 * PayDialog makes the dialog non-cancelable, back does not close it.
 */
package com.welvaren.sdk.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PayDialogKeyListener implements android.content.DialogInterface.OnKeyListener {

	final PayDialog payDialog;
	
	PayDialogKeyListener(PayDialog payDialog) {
		this.payDialog = payDialog;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
		}
		return false;
	}

}
