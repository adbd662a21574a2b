/*
 * One click listener for all of the pay view's buttons. Channel buttons clear the icons, apply
 * their "_cur" drawable, store a mode code in currentMode and pass it to ThailandPayView.setMode.
 * Action and product buttons forward currentMode with the pressed button to layout.listener, which
 * PayDialog sets to a PayDialogButtonHandler. Buttons are matched by identity, so a view that is
 * none of them has no effect.
 */
package com.welvaren.sdk.pay;

import android.view.View;

import com.welvaren.sdk.base.ui.DimenUtil;
import com.welvaren.sdk.base.ui.WebViewDialog;

class PayDialogClickListener implements View.OnClickListener {

	final ThailandPayView layout;
	
	
	PayDialogClickListener(ThailandPayView layout) {
		this.layout = layout;
	}
	
	@Override
	public void onClick(View v) {
		
		//充值方式
		if (v == layout.molEwalletButton) {//Mol E-wallet
			layout.resetChannelIcons();
	    	layout.molEwalletButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_molcardew_cur.png"));
			// Codes are 1 molEwalletButton, 2 trueMoneyButton, 3 molCardButton, 4 zestCardButton,
			// 5 myCardButton, 6 googleButton, 7 dtacButton and 8 easy2PayButton; the button
			// handler acts only on 1, 3, 5, 6 and 8.
			layout.currentMode = 1;	//Mol E-wallet
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.trueMoneyButton) {//	TrueMoney Card
			layout.resetChannelIcons();
	    	layout.trueMoneyButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_truemoney_cur.png"));
			layout.currentMode = 2;
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.molCardButton) {//	Mol Card
			layout.resetChannelIcons();
	    	layout.molCardButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_molcard_cur.png"));
			layout.currentMode = 3;
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.zestCardButton) {//	ZestCard
			layout.resetChannelIcons();
	    	layout.zestCardButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_zestcard_cur.png"));
			layout.currentMode = 4;	
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.dtacButton) {//Dtac
			layout.resetChannelIcons();
	    	layout.dtacButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_dtac_cur.png"));
			layout.currentMode = 7;
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.myCardButton) {//MyCard
			layout.resetChannelIcons();
	    	layout.myCardButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_mycard_cur.png"));
			layout.currentMode = 5;
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.easy2PayButton) {//Easy2pay
			layout.resetChannelIcons();
	    	layout.easy2PayButton.setBackgroundDrawable(DimenUtil
					.getDrawable("thail_pay_easy2pay_cur.png"));
			layout.currentMode = 8;
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.googleButton) {//	google
			layout.resetChannelIcons();
			layout.googleButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_google_cur.png"));
			layout.currentMode = 6;
			ThailandPayView.setMode(layout, layout.currentMode);
		} else if (v == layout.continueButton) {
			// The handler cancels the dialog for this button before it looks at the mode.
			layout.listener.onButtonClick(layout.currentMode, layout.continueButton);
		} else if (v == layout.visitButton) {
			// Opens a fixed page in a WebViewDialog; the current mode is not used.
			WebViewDialog webCtrl = new WebViewDialog(layout.context, "http://portal.example", null, null);
			webCtrl.show("test", "");
		} else if (v == layout.confirmButton) {
			layout.listener.onButtonClick(layout.currentMode, layout.confirmButton);
		} else if (v == layout.topUpSmallButton) {
			layout.listener.onButtonClick(layout.currentMode, layout.topUpSmallButton);
		} else if (v == layout.topUpLargeButton) {
			layout.listener.onButtonClick(layout.currentMode, layout.topUpLargeButton);
		} else {
			// Each product button is compared in turn; the match is forwarded, and anything else
			// falls through with no effect.
			for(int i=0; i<layout.productItems.length; i++) {
				if (v == layout.productItems[i].button) {
			    	layout.listener.onButtonClick(layout.currentMode, layout.productItems[i].button);
				}
			}
		}
		
	}


}
