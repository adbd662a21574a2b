/*
 * Builds and owns the payment dialog: the constructor makes a non-cancelable dialog from
 * DialogFactory, then a PayDialogWindowView whose buttons report to a PayDialogButtonHandler.
 * initDialog must run before initLayout, which puts the view into the dialog. The button handler
 * reads context, purchaseListener, clientId, payChannel and tradeInfo from here, so setClientId,
 * setPayChannel and showWithTradeInfo belong before any click. Dismissal runs through
 * PayDialogDismissListener to notifyDismiss and then to the listener from setOnDismissListener.
 */
package com.welvaren.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.base.ui.DialogFactory;
import com.welvaren.sdk.base.ui.DimenUtil;

public class PayDialog {
	Context context;
	SsjjPurchaseCallBackListener purchaseListener;
	String clientId = null;
	String payChannel = null;
	WelvarenTradeInfo tradeInfo;
	private PaymentButtonListener buttonHandler = new PayDialogButtonHandler(this);
	
	Dialog dialog = null;
	private DialogInterface.OnDismissListener dismissListener = null;
	ThailandPayView layout;

	public PayDialog(final Context context, boolean full, SsjjPurchaseCallBackListener purchaseListener) {
		this.context = context;
		this.purchaseListener = purchaseListener;

		// DimenUtil is set up before any view is built; PayDialogClickListener later reads
		// drawables from it.
		DimenUtil.init(context);
		initDialog(context);
		initLayout(context, full);
	}

	private void initDialog(final Context context) {
		dialog = DialogFactory.create(context);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new PayDialogDismissListener(this));
		dialog.setOnKeyListener(new PayDialogKeyListener(this));
	}

	private void initLayout(final Context context, boolean full) {
		layout = new PayDialogWindowView(this, context);
		layout.setListener(buttonHandler);
		if (full) {
			showFullLayout();
		} else {
			showSimpleLayout();
		}

		dialog.setContentView(layout.rootLayout);
	}

	/**
	 * Only googleButton is shown here; the full layout also shows molEwalletButton, molCardButton,
	 * myCardButton and easy2PayButton, while trueMoneyButton, dtacButton and zestCardButton stay
	 * hidden in both.
	 */
	private void showSimpleLayout() {
		layout.googleButton.setVisibility(View.VISIBLE);
		
		layout.molEwalletButton.setVisibility(View.GONE);
		layout.dtacButton.setVisibility(View.GONE);
		layout.trueMoneyButton.setVisibility(View.GONE);
		layout.molCardButton.setVisibility(View.GONE);
		layout.zestCardButton.setVisibility(View.GONE);
		layout.myCardButton.setVisibility(View.GONE);
		layout.easy2PayButton.setVisibility(View.GONE);
	}

	private void showFullLayout() {
		layout.googleButton.setVisibility(View.VISIBLE);
		layout.molEwalletButton.setVisibility(View.VISIBLE);
		layout.trueMoneyButton.setVisibility(View.GONE);
		layout.dtacButton.setVisibility(View.GONE);
		layout.molCardButton.setVisibility(View.VISIBLE);
		layout.zestCardButton.setVisibility(View.GONE);
		layout.myCardButton.setVisibility(View.VISIBLE);
		layout.easy2PayButton.setVisibility(View.VISIBLE);
	}

	final void notifyDismiss() {
		if (dismissListener != null) {
			// Passes null rather than the dialog, so listeners must not rely on the argument.
			dismissListener.onDismiss(null);
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	public void showWithTradeInfo(WelvarenTradeInfo tradeInfo) {
		// The handler writes money or sku into this same object, so it must not be null when a
		// product is chosen.
		this.tradeInfo = tradeInfo;
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setPayChannel(String channel) {
		this.payChannel = channel;
	}
}
