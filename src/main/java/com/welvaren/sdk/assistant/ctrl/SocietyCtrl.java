/*
 * Handles the community menu entry. Without the game box flag, the community opens as a web page
 * through WebCtrl. With the flag, temporary accounts are sent to the bind prompt, and other users
 * get an intent to the forums activity carrying the client id, uid, an optional forum id and the
 * access token.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.entity.DataSociety;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.utils.SEventLog;

import java.util.List;

public class SocietyCtrl {
	private static final String TAG = SocietyCtrl.class.getSimpleName();
	
	protected static class OnClickShowSociety implements OnClickListener {
		DataSociety mSociety = null;
		Context context;
		EventItem item;
		
		OnClickShowSociety(Context context, EventItem item) {
			this.context = context;
			this.item = item;
			mSociety = (DataSociety)item.eventData;
		}
		
		public void onClick(View v) {
			if(!PluginManager.isInstallGameBoxFlag) {
				SEventLog.record(context, "assi", "acm_quanzi_web", "");
				// This changes eventType on the shared item itself before it is handed to WebCtrl.
				item.eventType = "SHOW_SOCIETY";
				new WebCtrl.OnClickShowWeb(context, item).onClick(v);
			} else {
				if(PluginManager.getInstance().getUser().isTempAccount()) {
					SEventLog.record(context, "assi", "acm_quanzi_bind_temp", "");
					Plugin.getInstance().notifyChanged("base", "showBindTemp", null);
				} else {
					SEventLog.record(context, "assi", "acm_quanzi", "");
					// Any exception from the launch, including a non-numeric forumsId, records a
					// failure event instead of crashing the click.
					try {
						showSociety(context, mSociety);
					} catch ( Exception e) {
						SEventLog.record(context, "assi", "acm_quanzi_failed", "");
						e.printStackTrace();		
					}
				}
			}
		}
	}
	
	public static final String ACTION_FORUMS = "com.m4399.gamecenter.action.FORUMS_DETAILS"; //进入社区详情页

	private static void showSociety(Context ct,DataSociety society) {
		String action = ACTION_FORUMS;
		Intent intent = new Intent(action);
		// Only the app that owns the action's namespace gets the user's token.
		intent.setPackage(action.substring(0, action.indexOf(".action.")));
		final List<ResolveInfo> list = ct.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		// If no activity matches the action within that package, nothing starts and no event is
		// recorded.
		if(list.size() != 0){
			//用于验证的client_id
			intent.putExtra("client_id", society.clientId);
			// A non-empty forumsId is sent as an int, so it must parse as a number.
			if(!"".equals(society.forumsId) && society.forumsId != null){
				//进入社区详情页的标识
				intent.putExtra("forums_id", Integer.parseInt(society.forumsId));
			}
			//用于验证的uid
			intent.putExtra("uid", society.uid);
			//用于验证的token
			intent.putExtra("access_token", society.accessToken);
				ct.startActivity(intent);
		}
	}
}
