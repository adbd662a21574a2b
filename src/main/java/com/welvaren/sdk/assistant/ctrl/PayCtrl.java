/*
 * Turns an assistant menu click into a pay request: the handler records an event and sends the
 * DataPay amount in a Bundle to the plugin's base pay handler.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.assistant.entity.DataPay;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SEventLog;

/**
 * 支付
 *
 */
public class PayCtrl {
	
	static class OnClickShowPay implements OnClickListener {
		Context context;
		DataPay dataPay;
		
		OnClickShowPay(Context context, EventItem item) {
			this.context = context;
			dataPay = (DataPay)item.eventData;
		}
		
		@Override
		public void onClick(View v) {
			SEventLog.record(this.context, "assi", "acm_pay", "");
			
			LogUtil.i("sdk", "show_pay, " + dataPay.money);  
			Bundle values = new Bundle();
			// The amount travels under the key _ssjj_money_, which the receiver of the base/pay
			// notification has to read.
			values.putInt("_ssjj_money_", dataPay.money);
			Plugin.getInstance().notifyChanged("base", "pay", values);
		}
	}
}
