/*
 * Sends a phone-binding text message and turns SMS send result codes into short toasts.
 * sendBindPhone builds an intent for SdkActivity with action "bindPhoneSendResult" and passes it
 * to SmsManager as the sent callback. onActivityResult maps a result code to a message. checkPhone
 * is a separate SIM readiness test that callers can run before sending.
 */
package com.welvaren.sdk.assistant.handler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.welvaren.sdk.utils.LogUtil;

/**
 * 短信发送页面，完成
 */
public class SMSSendResultHandler extends ActivityHandler
{
	/**
	 * C'tor.
	 */
	public SMSSendResultHandler(Activity activity) {
		super(activity);
	}

  /**
   * Called when activity onCreate.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
  	LogUtil.dev("sdk", "onCreate, getIntent() = "+ getActivity().getIntent());
  }

  /**
   * Called when activity onActivityResult.
   */
	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	LogUtil.dev("sdk", "onActivityResult, "+ requestCode +", "+ resultCode +", "+ data);

  	String msg = null;
  	// Only RESULT_OK and three SmsManager error codes get a message; any other code leaves msg
  	// null, so no toast shows.
  	switch (resultCode) {
		case Activity.RESULT_OK: msg = "已发送绑定申请！"; break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE: msg = "发送绑定申请失败！"; break;
		case SmsManager.RESULT_ERROR_NULL_PDU: msg = "发送绑定申请失败！"; break;
		case SmsManager.RESULT_ERROR_RADIO_OFF: msg = "发送绑定申请失败！"; break;
  	}
  	if (msg != null)
  		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * 检查手机状态
   */
  public static boolean checkPhone(Context context) {
  	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
  	boolean bRet = false;
  	// Only SIM_STATE_READY gives true; absent, PIN or PUK locked, unknown and any unlisted state
  	// all return false.
  	switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_READY:
			bRet = true;
			break;
      case TelephonyManager.SIM_STATE_ABSENT: 
			break;
      case TelephonyManager.SIM_STATE_PIN_REQUIRED: 
			break;
      case TelephonyManager.SIM_STATE_PUK_REQUIRED: 
			break;
      case TelephonyManager.SIM_STATE_UNKNOWN: 
			break;
  	}
  	return bRet;
  }

  /**
   * 发送绑定短信
   */
  public static boolean sendBindPhone(Context context, String sendTo, String content) {
  	SmsManager smsManager = SmsManager.getDefault();

  	Intent intent = createIntent(context, "bindPhoneSendResult");
		// With request code 10001 and FLAG_CANCEL_CURRENT, a new send cancels the earlier pending
		// intent, so only the latest send's callback stays live.
		PendingIntent pi = PendingIntent.getActivity(context, 10001, intent, PendingIntent.FLAG_CANCEL_CURRENT);

  	// A null service center uses the default one, and a null delivery intent means no delivery
  	// report is requested.
  	smsManager.sendTextMessage(sendTo, null, content, pi, null);

  	// Always true; the real outcome arrives only later, through the pending intent.
  	return true;
	}
}
