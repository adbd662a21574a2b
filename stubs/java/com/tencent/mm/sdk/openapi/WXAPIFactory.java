// Stand-in for the WeChat SDK (the WeChat app is not on this host): only the members the project calls.
// sendReq hands the request to the WeChat stand-in below, which answers as the app would: it starts
// the app's own <package>.wxapi.WXEntryActivity with the response (OK, the request's transaction)
// in the extras; handleIntent reads that back and calls onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String KEY_ERR_CODE = "_wxstandin_errCode";
	private static final String KEY_TRANSACTION = "_wxstandin_transaction";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mAppId;

			public boolean registerApp(String id) {
				mAppId = id;
				return id != null && id.length() > 0;
			}

			public void unregisterApp() {
				mAppId = null;
			}

			public boolean sendReq(BaseReq req) {
				if (mAppId == null || mAppId.length() == 0) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("_mmessage_sdkVersion", 1);
				intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(KEY_TRANSACTION, req.transaction);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(KEY_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
