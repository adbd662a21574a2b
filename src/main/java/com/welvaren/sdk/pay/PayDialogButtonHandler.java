/*
 * Acts on a press forwarded from PayDialogClickListener, where purchaseType is the view's
 * currentMode. The continue button cancels the dialog whatever the mode. Otherwise each handled
 * mode starts its payment class with the client id, context and trade info held by PayDialog, and
 * modes 2, 4 and 7 have no branch and do nothing.
 */
package com.welvaren.sdk.pay;

import android.util.Log;
import android.widget.Button;

class PayDialogButtonHandler implements PaymentButtonListener {

	final PayDialog payDialog;
	
	PayDialogButtonHandler(PayDialog payDialog) {
		this.payDialog = payDialog;
	}
	
	@Override
	public void onButtonClick(int purchaseType, Button targetBtn) {
		
		if (targetBtn == payDialog.layout.continueButton) {
			payDialog.dialog.cancel();
			return;
		}
		
		if (purchaseType == 1) {//Mol E-wallet
			for(int i=0; i<payDialog.layout.productItems.length; i++) {
				if (targetBtn == payDialog.layout.productItems[i].button) {
					String tag = payDialog.layout.productItems[i].priceText;
					// The amount is the price text before its first "U", so "4.99USD" gives
					// "4.99"; text without "U" makes substring throw.
					String money = tag.substring(0, tag.indexOf("U"));
					payDialog.tradeInfo.money = money;
					MolPayment.getInstance().init(payDialog.clientId, payDialog.context, payDialog.tradeInfo);
					MolPayment.getInstance().startPayment();	//开启Mol充值
				}
			}
		} else if (purchaseType == 3) {//Mol Card
			// This branch starts TrueMoneyPayManager, and only for the confirm button.
			if (targetBtn == payDialog.layout.confirmButton) {
				 TrueMoneyPayManager.getInstance().init(payDialog.clientId, payDialog.context, payDialog.tradeInfo);
				 TrueMoneyPayManager.getInstance().startPayment();
			}
		} else if (purchaseType == 5) {//My Card
			if (targetBtn == payDialog.layout.topUpLargeButton) {
				try {
					MyCardPayment.getInstance().setContext(payDialog.context);
					MyCardPayment.getInstance().setClientInfo(payDialog.clientId, payDialog.tradeInfo);
					MyCardPayment.getInstance().requestOrderId(payDialog.layout.serialInput.getText().toString(), payDialog.layout.pinInput.getText().toString(), payDialog.purchaseListener);
				} catch (Exception e) {
					// Any exception while starting the card request is reported to the listener as
					// a purchase failure.
					if (payDialog.purchaseListener != null)
						payDialog.purchaseListener.onPurchaseFailure();
				}
			}
		} else if (purchaseType == 6) {//Google Wallet
			for(int i=0; i<payDialog.layout.productItems.length; i++) {
				if (targetBtn == payDialog.layout.productItems[i].button) {
					// The pressed product's sku goes into the shared tradeInfo, and the listener
					// is put in a static field before GoogleWalletManager init runs.
					payDialog.tradeInfo.sku = payDialog.layout.productItems[i].sku;
					//使用Google充值
					GoogleWalletManager.purchaseListener = payDialog.purchaseListener;
					GoogleWalletManager.getInstance().init(payDialog.context, payDialog.tradeInfo);
				}
			}
		} else if (purchaseType == 8) {//Easy To Pay
			for(int i=0; i<payDialog.layout.productItems.length; i++) {
				if (targetBtn == payDialog.layout.productItems[i].button) {//寻找是哪个按钮
					String tag = payDialog.layout.productItems[i].priceText;
					// Same cut as mode 1 but at the first "M", so "30MYR" gives "30".
					String money = tag.substring(0, tag.indexOf("M"));
					payDialog.tradeInfo.money = money;
					Log.i("mTradeInfo.money", payDialog.tradeInfo.money);
				}
			}
			//开启Easy2Pay充值
			Easy2PayManager.getInstance().setClientCredentials(payDialog.clientId, payDialog.payChannel);
			// Runs after the loop for any button in this mode, using whatever money tradeInfo
			// already holds when no product matched.
			Easy2PayManager.getInstance().startPurchase(payDialog.context, payDialog.tradeInfo, payDialog.purchaseListener);
		}
	}

}
