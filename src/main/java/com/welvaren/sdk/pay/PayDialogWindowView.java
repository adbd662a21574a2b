/*
 * A ThailandPayView bound to a PayDialog: each time setShowing gets true and the dialog exists,
 * the dialog window's width and height are set to FILL_PARENT so the view fills the window.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.view.WindowManager;

class PayDialogWindowView extends ThailandPayView {

	final PayDialog payDialog;
	
	PayDialogWindowView(PayDialog payDialog, Context context) {
		super(context);
		this.payDialog = payDialog;
		
	}

	@Override
	public void setShowing(boolean isShowing) {
		
		if (isShowing && payDialog.dialog != null) {//处理全屏问题
			
			WindowManager.LayoutParams params = payDialog.dialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			// The changed params take effect only once written back with setAttributes.
			payDialog.dialog.getWindow().setAttributes(params);
		}
	}

}
