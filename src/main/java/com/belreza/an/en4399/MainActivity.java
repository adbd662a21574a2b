/*
 * Bridges a Unity game to Android platform SDKs: account login and payment through Welvaren,
 * Facebook social calls, push notifications, local event notices and voice recording through
 * Iflytek. The game calls the public methods, and most of them post their SDK work to a
 * main-looper Handler. Results go back to the game through platformHandler.CallBack or
 * UnityPlayer.UnitySendMessage, as comma- or '#'-joined strings that the Unity side must split.
 * onCreate must run first, because it initializes the SDKs and creates the callbackManager that
 * every Facebook call and onActivityResult share.
 */
package com.belreza.an.en4399;

import Tool.lang;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.R;
import com.igexin.sdk.PushManager;
import com.ssj.ssjsdklib.EventManager;
import com.ssj.ssjsdklib.IflytekManager;
import com.ssj.ssjsdklib.SsjSDK;
import com.lanvelor.media.union.SsjjMediaSDK;
import com.welvaren.config.ShowPayViewInfo;
import com.welvaren.facebook.FBFriend;
import com.welvaren.facebook.FBGetFriendsListCallback;
import com.welvaren.facebook.FBInviteFriendsCallback;
import com.welvaren.facebook.FBLeaderBoardsFriendsCallback;
import com.welvaren.facebook.FBLoginCallback;
import com.welvaren.facebook.FBShareCallback;
import com.welvaren.facebook.FBShareDoc;
import com.welvaren.net.DialogError;
import com.welvaren.sdk.Plugin;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenPluginListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.net.WelvarenVersionUpdateListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerActivity {
	/**
	 * Static copy of the application context, assigned in onCreate; it stays null until the first
	 * onCreate runs.
	 */
	private static Context applicationContext;
	/**
	 * Static and bound to the main looper, so each Runnable posted through it runs on the UI
	 * thread, whichever thread the game calls from.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	 /**
	  * Name of the Unity object that receives the UnitySendMessage calls made directly from this
	  * class.
	  */
	 private static String UnityMsgReceiver="MainController";
	
	
	/**
	 * The same key goes to Welvaren.init and into every WelvarenTradeInfo built by platformPay.
	 */
	private final String googlepublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlAGFTFxEmCQkDCfP+0lxNbsmSSSbyVveem3bw8gk7t5hO36U8ilNTmnQRHVa/wVrGyJiGZ3zIvUP/uJacBzqr1I4HPIsAffV+wOiF/VQgepAcf0IJzjd9kJJc574q3F8OpnhLmLwrvATSxEdJK8POItGk3qINA2jGf+nUxxz1qPBW7hgcjvlUJDPZnn65hkaxlRmF1RGWSglVsTfIIW85+cnH3levdCmbhZinjfsygxkKPGKjgLEQCJJS0MdrLgp4GZo98qpuJiHzJHHj2D8MR8J+XNAvXWVh9nzL8be3MNFax5tjRLDxhqSnvcFjX4Enj3I1Al8fPy1q0dLkaCBhwIDAQAB";
	
	
	/**
	 * A single instance, created in onCreate, is passed to every Facebook call and fed each
	 * activity result, so replies can be routed back to the right callback.
	 */
	private CallbackManager callbackManager;
	/**
	 * Created with the activity. It is handed to SsjSDK in ssjInit and carries every CallBack
	 * string from the listeners below.
	 */
	private PlatformHandler platformHandler = new PlatformHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: FacebookSdk is initialized before CallbackManager is created, and the SDK
		// inits run before the game can call any platform method.
		super.onCreate(savedInstanceState);
		applicationContext = this.getApplicationContext();
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// This only posts a Runnable, and onCreate itself runs on the main thread, so the
		// open-game log runs after onCreate returns, once initSdk has already called
		// Welvaren.init.
		platformLogOpenGame();
		initSdk();
		initIflytek();
		ssjInit();
	}

	// 初始化4399sdk
	private void initSdk() {

		// Must run before any Welvaren.getInstance() call that the other methods make.
		Welvaren.init(this, Config.CLIENT_ID, Config.CLIENT_KEY,
				googlepublicKey);
		// 多媒体初始化
		SsjjMediaSDK.getInstance().init(this);
	}

	private void initIflytek(){
		IflytekManager.getInstance().Init(this);
	}
	
	private void ssjInit(){
		 // Passes platformHandler so that SsjSDK can report to the game through the same channel
		 // as the listeners in this class.
		 SsjSDK.getInstance().InitSDKLlib(this, R.drawable.app_icon,MainActivity.class,platformHandler);
	}
	
	// 初始化推送并设置静默时段（"开始小时,持续小时"）
	public void InitPushSdk(String time)
	{
		// Push is initialized even when time is null or empty; only the silent period is skipped
		// in that case.
		PushManager.getInstance().initialize(this);
		if(time!= null && !time.equals(""))
		{
			// Example: "22,8" gives startTime 22 and duration 8. A string without a comma throws
			// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
			String[] oTime = time.split(",");
			int startTime = Integer.parseInt(oTime[0]);
			int duration = Integer.parseInt(oTime[1]);
			boolean silentTimeSet = false;
			// Both values must be 0–23. Otherwise silentTimeSet stays false, no silent period is set and
			// nothing is logged.
			if( (startTime >-1 && startTime < 24) && (duration>-1 && duration < 24) )
			{
				silentTimeSet = PushManager.getInstance().setSilentTime(getApplicationContext(),startTime,duration);
			}
			if(silentTimeSet)
			{
				ShowLog("InitPushSdk");
			}
		}
	}
	
	public void SetPush(String type)
	{
		// Any value other than "on", "off" or "stop", including null, does nothing.
		if("on".equals(type))
		{
		PushManager.getInstance().turnOnPush(this);
		}
		else if("off".equals(type))
		{
			PushManager.getInstance().turnOffPush(this);
		}
		else if("stop".equals(type))
		{
			PushManager.getInstance().stopService(this);
		}
	}
	
	// 解析"键,值#键,值"并写入lang中同名字段
	public void InintLang(String args)
	{
		ShowLog("InitLang");
		Map<String,String> argsdic = new HashMap<String,String>();
		// Example: "A,x#B,y" yields {A=x, B=y}. A later duplicate key overwrites the earlier one,
		// and any part after a second comma in an entry is dropped.
		String[] oargs = args.split("#");
		for(int i=0;i<oargs.length;i++)
		{
			String[] langs = oargs[i].split(",");
			// Segments without a comma, such as an empty segment from "##", are skipped.
			if(langs.length > 1)
			argsdic.put(langs[0], langs[1]);
		}
		lang mlang = new lang();
		// Keys are matched against the names of lang's declared fields, and each field name is
		// logged as it is checked.
		Field[] fs = mlang.getClass().getDeclaredFields();
		for(int i=0;i<fs.length;i++)
			{
				String key = fs[i].getName();
				ShowLog(key);
				if(argsdic.containsKey(key))
				{
					// Reflection failures are only printed, and the loop goes on with the
					// remaining fields.
					try {
						fs[i].set(this, argsdic.get(key));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SsjjMediaSDK.getInstance().onNewIntent(intent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle callback first calls super, then forwards to the media SDK and Plugin,
		// which need the activity state in step.
		SsjjMediaSDK.getInstance().onStart();
		Plugin.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SsjjMediaSDK.getInstance().onStop();
		Plugin.getInstance().onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SsjjMediaSDK.getInstance().onRestart();
		Plugin.getInstance().onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SsjjMediaSDK.getInstance().onPause();
		Plugin.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		SsjjMediaSDK.getInstance().onResume();
		Plugin.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SsjjMediaSDK.getInstance().onDestroy();
		// After the SDK teardown, the current Facebook token is cleared, so Facebook needs a fresh
		// login after the activity is recreated.
		Welvaren.getInstance().onDestroy();
		Plugin.getInstance().onDestroy();
		AccessToken.setCurrentAccessToken(null);//清除FB登陆缓存
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result goes to all three handlers in turn, and each one decides from the request
		// code whether the result is its own.
		SsjjMediaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		Welvaren.getInstance().doOnActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	// 输出调用者的方法名
	public static void ShowLog() {
		// Reads a fixed frame index of the current stack trace and logs that method's name. Which
		// caller the index lands on depends on the frames the runtime puts above ShowLog.
		String Methodname=Thread.currentThread().getStackTrace()[3].getMethodName();
		Log.i("##log", Methodname);
	}
	
	public static void ShowLog(String text) {
		Log.i("##log", text);
	}
	
	public static void ShowLog(String text,Context oContext) {
		// Unlike the other overloads, this shows a short Toast instead of writing to the log.
		Toast.makeText(oContext, text, Toast.LENGTH_SHORT).show();
	}

	public void platformStartAssistant(final String serverId) {
		// The server id is set first. Plugin.show runs only after the listener reports success.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ShowLog("platformStartAssistant");
				Welvaren.getInstance().setServerId(serverId);
				Welvaren.getInstance().setPluginListener(new WelvarenPluginListener() {

					@Override
					public void onSuccess() {
						Log.i("MainActivity", "WelvarenPluginListener.onSuccess()");
						Plugin.getInstance().show(MainActivity.this);
					}

				});
			}
		});
	}

	private void test() {
		// The Thread serves only as a Runnable: postDelayed runs its run() on the UI thread after
		// 3000 ms, and no new thread is started.
		Thread thread = new Thread() {
			@Override
			public void run() {
				testShareGame();
			}
		};

		getWindow().getDecorView().postDelayed(thread, 3000);
	}

	// 更多-分享给朋友
	private void testShareGame() {
		// Passes 1 and the "shareGame" name to invokePlugin with no extra arguments.
		Welvaren.getInstance().invokePlugin(this, 1, "shareGame", null);
	}

	public void platformLogin() {
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("platformLogin");
				// The login result comes back through listener, defined below.
				Welvaren.getInstance().authorize(MainActivity.this, listener);
			}
		});
	}

	public void platformLogOut() {
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("platformLogOut");
				// Logout only clears Welvaren's locally stored login data.
				Welvaren.getInstance().cleanLocalData(MainActivity.this);
			}
		});
	}

	public void platformPay(final String PayParams) {
		mHandler.post(new Runnable() {
			public void run() {
				// If the user is not logged in, nothing happens, and the game gets no callback.
				if (Welvaren.getInstance().isLogin()) {
					// Expects at least six fields: money, roleLevel, month-card flag, serverId,
					// roleId, e-wallet flag. Example: "9.99,30,TRUE,101,555,FALSE". Fewer fields
					// throw ArrayIndexOutOfBoundsException on the main thread.
					String[] oParams = PayParams.split(",");
					Welvaren.getInstance().setServerId(oParams[3]);
					// The match is exact and case-sensitive: only "TRUE" turns it on, so "true"
					// counts as false.
					boolean isShowEwalletPay = oParams[5].equals("TRUE") ? true
							: false;

					// When the flag is on, the Google list gets a month-card entry at the front,
					// giving seven entries instead of six; the e-wallet list below follows the
					// same rule.
					ShowPayViewInfo[] google_pay_view_list = isShowEwalletPay ? new ShowPayViewInfo[] {
							new ShowPayViewInfo("4399en_hk_google_8","icon_sale_month.png", "Month Card", "4.99USD"),
							new ShowPayViewInfo("4399en_hk_google_1","cion_shop_1.png", "60 Gems", "0.99USD"),
							new ShowPayViewInfo("4399en_hk_google_2","cion_shop_2.png", "360 Gems", "5.99USD"),
							new ShowPayViewInfo("4399en_hk_google_3","cion_shop_3.png", "600 Gems", "9.99USD"),
							new ShowPayViewInfo("4399en_hk_google_4","cion_shop_4.png", "1240 Gems", "19.99USD"),
							new ShowPayViewInfo("4399en_hk_google_5","cion_shop_5.png", "3120 Gems", "49.99USD"),
							new ShowPayViewInfo("4399en_hk_google_6","cion_shop_6.png", "6480 Gems", "99.99USD") }: 
									new ShowPayViewInfo[] {
									new ShowPayViewInfo("4399en_hk_google_1","cion_shop_1.png", "60 Gems", "0.99USD"),
									new ShowPayViewInfo("4399en_hk_google_2","cion_shop_2.png", "360 Gems", "5.99USD"),
									new ShowPayViewInfo("4399en_hk_google_3","cion_shop_3.png", "600 Gems", "9.99USD"),
									new ShowPayViewInfo("4399en_hk_google_4","cion_shop_4.png", "1240 Gems", "19.99USD"),
									new ShowPayViewInfo("4399en_hk_google_5","cion_shop_5.png", "3120 Gems", "49.99USD"),
									new ShowPayViewInfo("4399en_hk_google_6","cion_shop_6.png", "6480 Gems","99.99USD")};
					
					ShowPayViewInfo[] ewallet_pay_view_list = isShowEwalletPay ? new ShowPayViewInfo[] {
							new ShowPayViewInfo("4399en_gdlr_ewallet_7","icon_sale_month.png","4.99USD——MonthCard", "MonthCard"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_1","cion_shop_1.png", "0.99USD——60Gems", "60Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_2","cion_shop_2.png", "5.99USD——360Gems", "360Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_3","cion_shop_3.png", "9.99USD——600Gems", "600Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_4","cion_shop_4.png","19.99USD——1240Gems", "1240Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_5","cion_shop_5.png","49.99USD——3120Gems", "3120Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_6","cion_shop_6.png","99.99USD——6480Gems", "6480Gems") }
							: new ShowPayViewInfo[] {
							new ShowPayViewInfo("4399en_gdlr_ewallet_1","cion_shop_1.png", "0.99USD——60Gems", "60Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_2","cion_shop_2.png", "5.99USD——360Gems", "360Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_3","cion_shop_3.png", "9.99USD——600Gems", "600Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_4","cion_shop_4.png","19.99USD——1240Gems", "1240Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_5","cion_shop_5.png","49.99USD——3120Gems", "3120Gems"),
							new ShowPayViewInfo("4399en_gdlr_ewallet_6","cion_shop_6.png","99.99USD——6480Gems", "6480Gems")};
					
					// The MyCard and carrier lists do not depend on the flag and are built the
					// same way on every payment.
					ShowPayViewInfo[] mycard_pay_view_list = new ShowPayViewInfo[] {
							new ShowPayViewInfo("4399en_gdlr_mycard_1","cion_shop_1.png", "MyCard 50 Points", "99Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_2","cion_shop_2.png", "MyCard 150 Points","300Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_3","cion_shop_3.png", "MyCard 350 Points","692Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_4","cion_shop_3.png", "MyCard 400 Points","791Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_5","cion_shop_3.png", "MyCard 450 Points","890Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_6","cion_shop_4.png", "MyCard 500 Points","989Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_7","cion_shop_4.png", "MyCard 1000 Points","1978Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_8","cion_shop_5.png", "MyCard 2000 Points","3956Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_9","cion_shop_5.png", "MyCard 3000 Points","5934Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_10","cion_shop_6.png", "MyCard 5000 Points","9890Gems"),
							new ShowPayViewInfo("4399en_gdlr_mycard_11","cion_shop_6.png", "MyCard 10000 Points","19355Gems") };
					
					ShowPayViewInfo[] easy2pay_pay_view_list = new ShowPayViewInfo[]{
							new ShowPayViewInfo("4399en_gdlr_maxis_1","cion_shop_1.png", "3MYR-49Gems", "49Gems"),
							new ShowPayViewInfo("4399en_gdlr_maxis_2","cion_shop_1.png", "5MYR-82Gems", "82Gems"),
							new ShowPayViewInfo("4399en_gdlr_maxis_3","cion_shop_1.png", "10MYR-165Gems", "165Gems"),
							new ShowPayViewInfo("4399en_gdlr_maxis_4","cion_shop_2.png", "30MYR-495Gems", "495Gems"),
							new ShowPayViewInfo("4399en_gdlr_maxis_5","cion_shop_3.png", "50MYR-824Gems", "824Gems")
							};
					
					// A single entry, not an array, for the prepaid-card channel.
					ShowPayViewInfo molpoint_pay_view_list = new ShowPayViewInfo(
							"This top up channel is allowed to use prepaid cards with the following currency SGD,MYR,INR,IDR,PHP,AUD,BRL,NZD and USD.",
							"cion_shop_6.png", "1USD——60Gems",
							"The currency will be converted into dollars when you top up,the game points you can get are based on $1=60gems.");

					// The channel lists are re-registered before every payment, so they must be
					// set before pay is called.
					Welvaren.getInstance().initPayConfig(google_pay_view_list, mycard_pay_view_list, ewallet_pay_view_list, easy2pay_pay_view_list,molpoint_pay_view_list);

					WelvarenTradeInfo info = new WelvarenTradeInfo();
					info.money = oParams[0];
					info.roleLevel = oParams[1];
					
					//google支付RSA公钥
					info.GWPublicKey = googlepublicKey;
						
					// As with the e-wallet flag, only the exact string "TRUE" sets isShowMC.
					if(oParams[2].equals("TRUE"))
					{
						info.isShowMC = true;
					}
					else
						info.isShowMC = false;
					info.serverId = oParams[3];
					info.roleId = oParams[4];
				
					// 自定义合作回调信息，暂时传为roleid
					info.callbackInfo = oParams[4]; 
					info.merchantId="YOUR_MERCHANT_ID";
					info.secret="YOUR_PAY_SECRET";
					// Purchase results go to pSsjjPurchaseCallBackListener; the dismiss listener
					// does nothing.
					Welvaren.getInstance().pay(MainActivity.this, info,
							pSsjjPurchaseCallBackListener,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {

								}
							});
				}
			}
		});
	}

	// 版本更新
	public static void platformVersionUpdate() {
	}

	// 清除本地登录数据
	public void platformClean() {
		mHandler.post(new Runnable() {
			public void run() {
				Welvaren.getInstance().cleanLocalData(MainActivity.this);
			}
		});
	}

	/**
	 * Maps update outcomes to game callbacks: "1" means play can continue and login is started,
	 * while "2" means a forced update was refused and the game is told to exit.
	 */
	class VersionUpdateListener implements WelvarenVersionUpdateListener {

		@Override
		public void onCheckVersionFailure() {

		}

		@Override
		public void onNotNewVersion() {
			// Both "no new version" and "normal update cancelled" lead to the same path: report
			// "1" and then log in.
			platformHandler.CallBack("Android_platformVersionUpdateCallback", "1");
			platformLogin();
		}

		@Override
		public void onNormalUpdateLoading() {
		}

		@Override
		public void onCancelNormalUpdate() {
			platformHandler.CallBack("Android_platformVersionUpdateCallback", "1");
			platformLogin();
		}

		@Override
		public void onForceUpdateLoading() {
		}

		@Override
		public void onCancelForceUpdate() {//取消强制更新，游戏退出
			// Two callbacks are sent: first the update result "2", then ExitCallback with an empty
			// argument.
			platformHandler.CallBack("Android_platformVersionUpdateCallback", "2");
			platformHandler.CallBack("ExitCallback","");
		}

		@Override
		public void onNetWorkError() {
		}

		@Override
		public void onNotSDCard() {
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			
		}
	}

	/**
	 * Login result handler passed to authorize by platformLogin.
	 */
	private WelvarenDialogListener listener = new WelvarenDialogListener() { // 登录对话框callback

		public void onComplete(final Bundle values) {
			String mobileUser_name = values.getString("username", "");
			String mobileTimestamp = values.getString("timestamp", "");
			String mobileUser_loginSign = values.getString("signStr", "");
			String mobileUser_suid = values.getString("suid", "");
			String mobileUser_sid = values.getString("targetServerId", "");
			String mobileUser_token = values.getString("verifyToken", "");
			// Missing keys become empty strings, so the game always gets six comma-separated
			// fields, for example "name,1700,sig,42,101,tok".
			platformHandler.CallBack("Android_LoginPlatformCallback", mobileUser_name + ","
					+ mobileTimestamp + "," + mobileUser_loginSign + ","
					+ mobileUser_suid + "," + mobileUser_sid + ","
					+ mobileUser_token);

		}

		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth errors : " + e.getMessage(), Toast.LENGTH_LONG).show();
			// Error, cancel and exception all show a Toast and then tell the game to remove its
			// login cover, so the login screen does not stay blocked.
			platformHandler.CallBack("Android_RemoveLoginCover","");
		}

		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
			platformHandler.CallBack("Android_RemoveLoginCover","");
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			Toast.makeText(getApplicationContext(), "Auth exceptions : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			platformHandler.CallBack("Android_RemoveLoginCover","");
		}
	};

	SsjjPurchaseCallBackListener pSsjjPurchaseCallBackListener = new SsjjPurchaseCallBackListener() {

		public void onPurchaseSuccess() {
		}

		public void onPurchaseFailure() {
			
		}
	};
	
	FBInviteFriendsCallback invitecallback = new FBInviteFriendsCallback() {
		

		@Override
		public void onSuccess() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				
				}
			});
		}

		
		@Override
		public void onFail() {
			
		}
	};
	
	FBLoginCallback logincallback  = new FBLoginCallback() 
	{

		@Override
		public void onLoginSuccess() 
		{
			ShowLog("FBLoginSuccess");		
		}

		@Override
		public void onLoginFail() 
		{
			ShowLog("FBLoginFailed");
		}
	};
	
	FBGetFriendsListCallback mFriendsCallback = new FBGetFriendsListCallback() {
		
		@Override
		public void ongetListSuccess(ArrayList fbList) 
		{
			// Each FBFriend becomes "id,fbName,imageURL,userId,userName#". Two friends give
			// "a,..,..,..,..#b,..,..,..,..#", and an empty list gives "".
			StringBuilder sb= new StringBuilder(100);
			for(int i=0;i<fbList.size();i++)
			{
				Object o=fbList.get(i);
				// Elements that are not FBFriend are skipped without adding a separator.
				if(o instanceof  FBFriend)
				{
					FBFriend frinedInfo= (FBFriend)o;
					sb.append(frinedInfo.id);
					sb.append(",");
					sb.append(frinedInfo.fbName);
					sb.append(",");
					sb.append(frinedInfo.imageURL);
					sb.append(",");
					sb.append(frinedInfo.userId);
					sb.append(",");
					sb.append(frinedInfo.userName);
					sb.append("#");
				}
			}
			platformHandler.CallBack("FBFriendsListCallback", sb.toString());
			}
		
		
		@Override
		public void ongetListNull() {
		ShowLog("ongetListNull");
		// An empty result still reaches the game as an empty string under the same callback name,
		// so the game can tell it apart from a pending request.
		platformHandler.CallBack("FBFriendsListCallback","");
		}

		
		@Override
		public void ongetListError() {
		
		}
		
	};


	/**
	 * Same record format as mFriendsCallback, but success is reported under
	 * FBFriendsListInstalledCallback. The null and error cases send nothing to the game.
	 */
	FBLeaderBoardsFriendsCallback mLeaderBoardsFriendsCallback =new FBLeaderBoardsFriendsCallback() {

		@Override
		public void ongetListNull() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				
				}
			});
			
		}

		
		@Override
		public void ongetListError() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
	
				}
			});
			
		}

		@Override
		public void ongetListSuccess(ArrayList fbList) {
			
			StringBuilder sb= new StringBuilder(100);
			for(int i=0;i<fbList.size();i++)
			{
				Object o=fbList.get(i);
				if(o instanceof  FBFriend)
				{
					FBFriend frinedInfo= (FBFriend)o;
					sb.append(frinedInfo.id);
					sb.append(",");
					sb.append(frinedInfo.fbName);
					sb.append(",");
					sb.append(frinedInfo.imageURL);
					sb.append(",");
					sb.append(frinedInfo.userId);
					sb.append(",");
					sb.append(frinedInfo.userName);
					sb.append("#");
				}
			}
			platformHandler.CallBack("FBFriendsListInstalledCallback", sb.toString());
	
			
		}
		
	};
	
	FBShareCallback shareCallback = new FBShareCallback() {
		
		@Override
		public void onShareSuccess() {
			
		}
		
		@Override
		public void onShareFail() {
			
		}
	};

	/**
	 * Login success and failure are only logged through logincallback; no message is sent to the
	 * game.
	 */
	public void userLoginFB()
	{
		mHandler.post(new Runnable() {
			
			public void run() {
				ShowLog("userLoginFB");
				Welvaren.getInstance().userLoginFB(MainActivity.this, callbackManager, logincallback);				
			}
		});
	}
	
	public void getFBfriendsList()
	{
		mHandler.post(new Runnable() {
			
			public void run() {
				ShowLog("getFBfriendsList");
				Welvaren.getInstance().getFBfriendsList(MainActivity.this,callbackManager,mFriendsCallback);	
			}
	});

	}

	public void getFBfriendsWithAppInstall()
	{
		mHandler.post(new Runnable() {
			
			public void run() {
				ShowLog("getFBfriendsWithAppInstall");
				Welvaren.getInstance().getFBfriendsListWithAppInstall(MainActivity.this, callbackManager,mLeaderBoardsFriendsCallback);	
			}
	});

	}

	public void inviteFBfriends(String fbids)
	{
		ShowLog("inviteFBfriends");
		// The ids are split on the calling thread before posting. An empty string gives a
		// one-element list containing "".
		String[] oParams = fbids.split(",");
		final List<String> fids=Arrays.asList(oParams);
		mHandler.post(new Runnable() {
			
			public void run() {
			
				Welvaren.getInstance().inviteFBfriends(MainActivity.this, fids,"come with me",callbackManager,invitecallback);	
			}
	});
	}
	
	public void shareToFB(String args)
	{
		// Needs five comma-separated fields, in the order name, description, picture, inviteCode,
		// link. They are written to FBShareDoc's static fields before the share is posted, and a
		// short string throws before anything is posted.
		String[] oParams = args.split(",");
		FBShareDoc.name=oParams[0];
		FBShareDoc.description=oParams[1];
		FBShareDoc.picture=oParams[2];
		FBShareDoc.inviteCode=oParams[3];
		FBShareDoc.link=oParams[4];
		
		final FBShareDoc doc = new FBShareDoc();
		mHandler.post(new Runnable() {
			
			public void run() {
			ShowLog("shareToFB");
			Welvaren.getInstance().shareToFB(MainActivity.this, doc,callbackManager,shareCallback);		

			}
	});
	}

	
	
	public void platformLogOpenGame() {
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("platformLogOpenGame");
				Welvaren.getInstance().activityOpenLog(MainActivity.this);
			}
		});

	}

	public void platformLogBeforeLogin() {
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("platformBeforeLogin");
				Welvaren.getInstance().activityBeforeLoginLog(MainActivity.this);
			}
		});
	}

	/**
	 * The server id is set on Welvaren before it is logged, so later calls use this server.
	 */
	public void platformLogChooseServer(final String serverID) {
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("platformLogChooseServer");
				Welvaren.getInstance().setServerId(serverID);
				Welvaren.getInstance().loginServerLog(MainActivity.this, serverID);
			}
		});
	}
	
	public void createRoleLog(String args) {
		// Only the second comma-separated field is sent; for "a,b" the log gets "b", and a string
		// without a comma throws when the Runnable runs.
		final String[] strs = args.split(",");
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("createRoleLog");
				Welvaren.getInstance().createRoleLog(MainActivity.this, strs[1]);
			}
		});
	}

	public void roleLevelLog(final String level) {
		mHandler.post(new Runnable() {
			public void run() {
				ShowLog("roleLevelLog");
				// Parsed on the main thread, so a non-numeric level throws NumberFormatException
				// there.
				Welvaren.getInstance().roleLevelLog(MainActivity.this, Integer.parseInt(level));
			}
		});
	}

	public void StartNotice(String delaytime)
	{
		ShowLog("StartNotice");
		// Unlike most methods here, the notice calls run directly on the calling thread.
		EventManager.getInstance().InitEvent(this,delaytime);
	}
	public void SetDelayNotice(int time)
	{
		ShowLog("SetDelayNotice");
		EventManager.getInstance().SetConditionNotice(time);
	}
	
	public void testdelay(String time)
	{
		ShowLog("testdelay");
		EventManager.getInstance().OnTestNotice(this,Integer.parseInt(time));
	}
	
	public static void PlatFormNotic(String StoreReview)
	{
		ShowLog("PlatFormNotic");
		// Static, so the event SDK can call it without an instance. It forwards the string
		// unchanged to the game's receiver object.
		UnityPlayer.UnitySendMessage(UnityMsgReceiver,"Android_InitEventCallback",StoreReview);
	}

		
	public void startTalk(String path)
	{
		ShowLog("startTalk");
		IflytekManager.getInstance().startTalk(path);
	}

	public void stopTalk()
	{
		// The no-argument ShowLog logs the name of a calling method taken from the stack, instead
		// of a fixed text.
		ShowLog();
		IflytekManager.getInstance().stopTalk();
	}

	public void cancelTalk()
	{
		ShowLog();
		IflytekManager.getInstance().cancelTalk();
	}
	public void playSound(String arg)
	{
		ShowLog();
		IflytekManager.getInstance().playSound(arg);
	}
	public void playLocalVoice()
	{
		ShowLog();
		IflytekManager.getInstance().PlayLocalVoice();
	}
	public void stopSound()
	{
		ShowLog();
		IflytekManager.getInstance().stopSound();
	}

	/**
	 * The dialog must be built on the UI thread, so it is posted. Its texts come from lang's
	 * static fields, and only the positive button tells the game to exit.
	 */
	public void ExitDialog()
	{
		ShowLog();
		mHandler.post(new Runnable() {
			
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
				.setTitle(lang.DiaExitTitle)
				.setPositiveButton(lang.DiaExitPostive, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UnityPlayer.UnitySendMessage(UnityMsgReceiver,"ExitCallback","");
					}
				})
				.setNegativeButton(lang.DiaExitNegTive, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					}
				})
				.create().show();	

				}
		});
	}
	
	// 设置闹钟重新启动应用，然后退出当前进程
	public void RestartApp()
	{
			// Schedules a relaunch and then ends the process. If anything throws, such as a null
			// launch intent, the process still exits, only without a restart.
			AlarmManager am;
			Intent i;
			PendingIntent pi;
		try {
			 ShowLog();
			am=(AlarmManager)getSystemService(ALARM_SERVICE);
			 i =getPackageManager().getLaunchIntentForPackage(getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_CANCEL_CURRENT replaces any pending intent already registered with this request
			// code, so repeated calls leave one relaunch.
			pi= PendingIntent.getActivity(this, 334411, i, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC, System.currentTimeMillis()+500, pi);
			ShowLog("RestartAppEnd");
	
			// The alarm fires 500 ms after it is set, which is after the process has ended, so the
			// launch intent starts a fresh process.
			System.exit(0);

		} catch (Exception e) {
			 ShowLog("RestartApp Exception: "+e.getMessage());
			System.exit(0);

		}

	}
	// 参数格式："函数名;参数"
	public void CallCommonFunction(String args)
	{
		ShowLog("CallCommonFunction"+args);
		// Example: "share;abc" calls CallFunction("share","abc",this), while "share" alone passes
		// "" as the parameters. Any segments after the second are ignored.
		String[] oParams=args.split(";");
		String functionname="";
		String funcParams="";
		// split always returns at least one element, so for an empty args the function name is ""
		// and the parameters are "".
		if(oParams.length>0)
		{
			ShowLog("infos[0]"+oParams[0]);
			functionname=oParams[0];
		}
		if(oParams.length>1)
		{
			ShowLog("infos[1]"+oParams[1]);
			funcParams=oParams[1];
		}
		SsjSDK.getInstance().CallFunction(functionname, funcParams, this);
	}
	
}
