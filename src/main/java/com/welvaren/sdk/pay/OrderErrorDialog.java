/*
 * Runnable that OrderInfoCallback posts when the server replies with a code other than "0". It
 * shows a non-cancelable alert with localized text over the manager's context.
 */
package com.welvaren.sdk.pay;

import android.app.AlertDialog;

import com.welvaren.sdk.LocalizedStrings;

class OrderErrorDialog
  implements Runnable
{
  final OrderInfoCallback callback;
  
  OrderErrorDialog(OrderInfoCallback orderinfocallback)
  {
    this.callback = orderinfocallback;
  }

  @Override
  public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(callback.manager.context);
		builder.setCancelable(false);
		builder.setMessage(LocalizedStrings.get("获取数据失败，请重新获取！")).setPositiveButton(LocalizedStrings.get("我知道了"), null).show();
	}
}
