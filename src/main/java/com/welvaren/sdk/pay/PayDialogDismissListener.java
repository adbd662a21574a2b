/*
 * Passes the dialog's dismiss event to PayDialog.notifyDismiss, which calls any listener set
 * through setOnDismissListener.
 */
package com.welvaren.sdk.pay;

import android.content.DialogInterface;

class PayDialogDismissListener implements android.content.DialogInterface.OnDismissListener {

	final PayDialog payDialog;
	
	PayDialogDismissListener(PayDialog payDialog) {
		this.payDialog = payDialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		payDialog.notifyDismiss();
	}

}
