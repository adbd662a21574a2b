/*
 * Receives intents coming back from WeChat and turns share responses into a toast for the user and
 * a result report. doOnCreate stores the context and creates the API object. Both doOnCreate and
 * doOnNewIntent pass the intent to handleWeixin, and its result becomes hasHandle so the
 * dispatcher knows whether the event was claimed. When the SDK parses a response it calls onResp,
 * which maps the error code to a message and a status, cancels the pending callback check and
 * reports the last share through ShareCtrl. Only doOnCreate creates api, so it must run before an
 * intent that carries WeChat extras reaches doOnNewIntent.
 */
package com.welvaren.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welvaren.sdk.AssisBaseLanguageUtils;
import com.welvaren.sdk.assistant.ctrl.ShareCtrl;
import com.welvaren.sdk.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class EventHandlerWeixin implements IWXAPIEventHandler, IEventHandler {
	private static final String TAG = EventHandlerWeixin.class.getSimpleName();
	private static IEventHandler mEventHandler = null;
	/**
	 * This field is never reassigned, so doOnCreate and doOnNewIntent always return true.
	 */
	private boolean isFinish = true;
	boolean mHasHandle = false;
	
	private IWXAPI api;
	private Context mContext;

	public static IEventHandler getInstance() {
		if (mEventHandler == null) {
			mEventHandler = new EventHandlerWeixin();
		}
		return mEventHandler;
	}

	@Override
	public boolean doOnCreate(Context context, Intent intent,
			Bundle savedInstanceState) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(context, "");
		mHasHandle = handleWeixin(intent);

		LogUtil.dev(TAG, "doOnCreate");
		return isFinish;
	}

	private boolean handleWeixin(Intent intent){
		// An intent counts as WeChat's only if it has the SDK-version extra or the content extra;
		// otherwise handleIntent is skipped and false is returned.
		if(intent.getIntExtra("_mmessage_sdkVersion", -1) == -1 && intent.getStringExtra("_mmessage_content") == null){
			return false;
		}
		return api.handleIntent(intent, this);
	}
	
	@Override
	public boolean doOnNewIntent(Intent intent) {
		mHasHandle = handleWeixin(intent);
		return isFinish;
	}

	@Override
	public boolean doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		// mHasHandle is left as the last intent set it, and the dispatcher reads it right after
		// this call.
		return false;
	}

	@Override
	public boolean hasHandle() {
		return mHasHandle;
	}

	// ********************************************************************
	// weixin
	// ********************************************************************
	@Override
	public void onReq(BaseReq req) {
		if (req == null) {
			return;
		}
		LogUtil.dev(TAG, "wx onReq, " + req);
		Log.i("", "wx onReq, " + req.getType());

		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.dev(TAG, "wx onResp, " + resp);
		// -999 is used when resp is null; it matches no case below, so no toast is shown and
		// status stays -1.
		int errCode = -999;
		if (resp != null) {
			errCode = resp.errCode;
		}

		Log.i("", "wx onResp, " + errCode);

		int shareType = ShareCtrl.getLastShareType();
		int sharePlace = ShareCtrl.getLastSharePlace();
		int status = -1;
		int failReason = ShareCtrl.getLastFailReason();
		String msg = null;

		// Status is 1 for success, 3 for cancel and 2 for denied auth; any other code keeps -1 and
		// leaves msg null.
		switch (errCode) {
		case BaseResp.ErrCode.ERR_OK:
			msg = "分享成功";
			status = 1;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			msg = "分享已取消";
			status = 3;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			msg = "微信认证失败";
			status = 2;
			break;

		default:
			break;
		}
		
		if(msg != null){
			// The Chinese message serves as the key for the localized text shown in the toast.
			Toast.makeText(mContext, 
					AssisBaseLanguageUtils.getValue(msg), 
					Toast.LENGTH_SHORT).show();
		}
		
		//发送完分析结果后，关闭压制超时的时间
		ShareCtrl.cancelCheckWXCallBack(resp.transaction);
		// Type, place and fail reason come from ShareCtrl's record of the last share, not from the
		// response.
		ShareCtrl.sendResult(shareType, sharePlace, status, failReason);
	}
}
