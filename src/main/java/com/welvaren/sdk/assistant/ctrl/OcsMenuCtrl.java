/*
 * Opens the online customer-service screen from an assistant menu click: the handler records an
 * event, copies the welcome text, the agent welcome text, the waiting text and the waiting time
 * from the item's DataOcs into the shared OcsCtrl instance, then shows it.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvaren.sdk.assistant.entity.DataOcs;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.ocs.OcsCtrl;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SEventLog;

/**
 * 在线客服
 */
public class OcsMenuCtrl {
	static class OnClickShow implements OnClickListener {
		DataOcs data;
		Context context;
		OnClickShow(Context context, EventItem item) {
			this.context = context;
			// eventData must be a DataOcs, or the cast throws when the handler is built.
			this.data = (DataOcs)item.eventData;
		}
		@Override
		public void onClick(View v) {
			LogUtil.i("sdk", "show_ocs");
			SEventLog.record(this.context, "assi", "acm_ocs", "");
			OcsCtrl ocs = OcsCtrl.getInstance();
			ocs.setWelcomeText(this.data.welcomeText);
			ocs.setWelcomeTextKF(this.data.welcomeKF);
			ocs.setWaitingText(this.data.waitingText);
			ocs.setWaitingTime(this.data.waitingTime);
			ocs.show(this.context);
		}
	}
}
