/*
 * Receives a payment click with its purchase type and the pressed button.
 */
package com.welvaren.sdk.pay;

import android.widget.Button;

/**
 * 页面上的控件被点击的响应事件
 */
public interface PaymentButtonListener
{
	public void onButtonClick(int purchaseType, Button btn);

}
