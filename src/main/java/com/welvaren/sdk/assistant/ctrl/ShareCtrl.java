/*
 * Shows a five-button share picker and sends a game link or screenshot to Facebook, Google+,
 * Weixin friends, the Weixin timeline, or the system share chooser. The pressed button's index
 * (idx) selects matching entries in mShareMsg, mSharePlace and mSharePlaceName.
 * getDlgContentViewForShare fills those arrays, so it must run before shareWeb or shareImg. Each
 * share overwrites static fields for the last type, place, status and fail reason, which the
 * getLast getters expose. Results go to the server through SendResultTask. For Weixin shares, a
 * per-transaction timer reports a failure after two minutes unless cancelCheckWXCallBack removes
 * it first.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;
import com.welvaren.sdk.AssisBaseLanguageUtils;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.assistant.SsjjNet;
import com.welvaren.sdk.assistant.entity.DataGame;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.entity.EventType;
import com.welvaren.sdk.assistant.ui.SdkDialog;
import com.welvaren.sdk.share.AssisFBShareDoc;
import com.welvaren.sdk.share.AssisFBShareInformation;
import com.welvaren.sdk.share.ShareWeixin;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.MsgUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.SLog;
import com.welvaren.sdk.utils.SsjjSdkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @fun 用于分享web或截图
 */
public class ShareCtrl {
	public static final String TAG = ShareCtrl.class.getSimpleName();

	/**
	 * Status codes passed to sendResult. shareWeb and shareImg set HAS_SENT when a share starts,
	 * and the Weixin timeout reports FAILED.
	 */
	public static final int SHARE_STATUS_HAS_SENT = 0;		// 已发出
	public static final int SHARE_STATUS_SUCCESSED = 1;
	public static final int SHARE_STATUS_FAILED = 2;
	public static final int SHARE_STATUS_CANCEL = 3;

	public static final int SHARE_STATUS_OTHERS = -1;

	/**
	 * shareImg records IMG as the last share type and shareWeb records LINK.
	 */
	public static final int SHARE_TYPE_IMG = 1;
	public static final int SHARE_TYPE_LINK = 2;
	public static final int SHARE_TYPE_OTHERS = 1;

	/**
	 * These codes are stored in mSharePlace in button order, so button idx maps to code idx + 1;
	 * for example, idx 3 gives SHARE_PLACE_WX_PENGYOUQUAN (4).
	 */
	public static final int SHARE_PLACE_FB_HAOYOU = 1;	// facebook 好友
	public static final int SHARE_PLACE_GG_HAOYOU = 2;	// google+好友
	public static final int SHARE_PLACE_WX_HAOYOU = 3;	// 微信好友
	public static final int SHARE_PLACE_WX_PENGYOUQUAN = 4;	// 微信朋友圈
	public static final int SHARE_PLACE_MORE = 5;		// 其他方式
	public static final int SHARE_PLACE_OTHERS = -1;	// 其他方式

	/**
	 * Fail reasons reported with a result. checkWX sets NOT_INSTALL_WEIXIN, and the Weixin timer
	 * reports WEIXIN_NO_CALLBACK when no callback cancels it within two minutes.
	 */
	public static final int SHARE_FAIL_REASON_EXCEPTION = 6;	// 异常
	public static final int SHARE_FAIL_REASON_ERROR = 7;	// 状态码错误
	public static final int SHARE_FAIL_REASON_AOUTH_FAIL = 8;	// 认证失败
	public static final int SHARE_FAIL_REASON_AOUTH_CANCEL = 9;	// 取消认证
	public static final int SHARE_FAIL_REASON_AOUTH_EXCEPTION = 10;	// 认证异常

	public static final int SHARE_FAIL_REASON_WEIXIN_NO_CALLBACK = 11;	// 微信分享超时，无回调、

	/**
	 * Reset to NONE at the start of every shareWeb and shareImg call.
	 */
	public static final int SHARE_FAIL_REASON_NONE = 0;		// 无失败
	public static final int SHARE_FAIL_REASON_NOT_INSTALL_WEIXIN = 1;	// 未安装微信
	public static final int SHARE_FAIL_REASON_CONTENT_TOO_LARGE = 2;	// 内容过大
	public static final int SHARE_FAIL_REASON_WEIXIN_FAIL = 3;	// 微信分享接口返回失败

	public static final int SHARE_FAIL_REASON_GET_IMG_FILE_FAIL = 4;	// 获取截图文件失败
	public static final int SHARE_FAIL_REASON_SCREENSHOT_FAIL = 5;	// 截图生成图片失败

	public static final int SHARE_FAIL_REASON_OTHERS = -1;

	/**
	 * State of the most recent share. It is overwritten at the start of each share, read by
	 * checkWX when it reports early, and copied by the Weixin timeout task when that task is
	 * scheduled.
	 */
	private static int shareType = -1;
	private static int sharePlace = SHARE_PLACE_OTHERS;
	private static int status = SHARE_STATUS_OTHERS;

	/**
	 * Holds at most one open picker; getDialog dismisses any earlier one before creating a new
	 * one.
	 */
	private static Dialog mDialog = null;

	/**
	 * Replaced with short place names when the dialog is built. These names form event keys such
	 * as "acm_share_to_timeline".
	 */
	private static String[] mSharePlaceName = new String[5];

	public static int getLastShareType(){
		return shareType;
	}
	public static int getLastSharePlace(){
		return sharePlace;
	}

	private static int failReason = SHARE_FAIL_REASON_OTHERS;
	public static int getLastFailReason(){
		return failReason;
	}

	/**
	 * Checks that the host app declares <own package>.wxapi.WXEntryActivity. If it is absent,
	 * shows and logs a message naming the expected class and records a failure event. Any
	 * exception is printed and the method returns false.
	 */
	private static boolean hasWeixinAty(Context context){
		boolean hasAty = false;
		try {
			String package_ = context.getPackageName();
			String class_ = package_ + ".wxapi.WXEntryActivity";
			hasAty = CommonUtil.hasActivity(context, context.getPackageName(), class_);
			if(!hasAty){
				String msg = AssisBaseLanguageUtils.getValue("无法进行微信分享，您可尝试在更多里分享！") + "\n(" + AssisBaseLanguageUtils.getValue("未定义 ") + class_ + ")";
				msg += "\n";
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				Log.i(TAG, msg);
				SEventLog.record(context, "assi", "acm_share_failed", "no WXEntryActivity");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasAty;
	}

	private static void closeDialog() {
		if(mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Closing first keeps mDialog pointing at the dialog that is currently shown.
	 */
	private static Dialog getDialog(Context context) {
		closeDialog();
		mDialog = SdkDialog.getDialog(context);
		return mDialog;
	}

	/**
	 * 选择分享到
	 * @param context
	 */
	public static void showShareWeb(final Context context, final DataGame item){
		// Each button's tag is its index. The handler shares the link for that index and then
		// dismisses the picker.
		Dialog dlg = getDialog(context);
		View view = getDlgContentViewForShare(context, AssisBaseLanguageUtils.getValue("分享游戏到"), new OnClickListener(){
			public void onClick(View v) {
				int idx = (Integer)v.getTag();
				shareWeb(context, idx, item);
				closeDialog();
			}});
		dlg.setContentView(view);
		dlg.show();
	}

	/**
	 * The click handler passes the button index and parentView to takeShotAndShare, dismisses the
	 * picker, and toasts a "capturing" notice.
	 */
	static void showShareImg(final Context context, final View parentView){
		Dialog dlg = getDialog(context);
		View view = getDlgContentViewForShare(context, AssisBaseLanguageUtils.getValue("分享截图到"), new OnClickListener(){
			public void onClick(View v) {
				int idx = (Integer)v.getTag();
				takeShotAndShare(context, idx, parentView);
				closeDialog();
				String msg =  AssisBaseLanguageUtils.getValue("正在截图，请稍后...");
				MsgUtil.toast(context, msg);
				LogUtil.dev("sdk", msg);
			}});
		dlg.setContentView(view);
		dlg.show();
	}


	/**
	 * 得到分享对话框的内容视图
	 * @param context
	 * @param title
	 * @param listener
	 * @return
	 */
	private static View getDlgContentViewForShare(final Context context, String title, final OnClickListener listener){
		// Builds a vertical layout with a title above a horizontal row of five icon-and-label
		// buttons. It also rebuilds the three idx lookup arrays, which later calls to getShareMsg,
		// getSharePlace and getSharePlaceName depend on.
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundDrawable(Config.getDrawable("dlg_bg_web.9.png"));
		layout.setPadding(Config.dpiToPx(20), Config.dpiToPx(15), Config.dpiToPx(20), Config.dpiToPx(10));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		{// add title
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView dlgTv = new TextView(context);
			lp.gravity = Gravity.CENTER;
			dlgTv.setLayoutParams(lp);
			dlgTv.setTextColor(0xffeeeeee);
			dlgTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(18));
			dlgTv.setText(title);
			dlgTv.setGravity(Gravity.CENTER);
			layout.addView(dlgTv);
		}
		{//add content
			LinearLayout content = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = Config.dpiToPx(10);
			content.setLayoutParams(lp);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			layout.addView(content);
			//add bth

			//share to Fb; Gg; Wx_haoyou; Wx_penyouquan; more

			Drawable[] icons = new Drawable[]{Config.getDrawableWithPressed("icon_fb.png"), Config.getDrawableWithPressed("icon_gg.png"), Config.getDrawableWithPressed("icon_wx_haoyou.png"), Config.getDrawableWithPressed("icon_wx_pengyouquan.png"), Config.getDrawableWithPressed("icon_more.png")};
			// Labels, and the arrays assigned next, must stay in the same order as icons, because
			// one button index reads all of them.
			String[] txtList = new String[]{AssisBaseLanguageUtils.getValue("Facebook好友"), AssisBaseLanguageUtils.getValue("Google+好友"), AssisBaseLanguageUtils.getValue("微信好友"), AssisBaseLanguageUtils.getValue("微信朋友圈"), AssisBaseLanguageUtils.getValue("更多")};
			//要显示的文件和share位置定义在这
			mShareMsg = new String[]{AssisBaseLanguageUtils.getValue("即将分享给facebook好友..."), AssisBaseLanguageUtils.getValue("即将分享给google+好友..."), AssisBaseLanguageUtils.getValue("即将分享给微信好友..."), AssisBaseLanguageUtils.getValue("即将分享到微信朋友圈..."), AssisBaseLanguageUtils.getValue("即将分享...")};
			// Codes 1 to 5 in button order; isPengyouquan relies on the timeline button being
			// index 3.
			mSharePlace = new int[]{SHARE_PLACE_FB_HAOYOU, SHARE_PLACE_GG_HAOYOU, SHARE_PLACE_WX_HAOYOU, SHARE_PLACE_WX_PENGYOUQUAN, SHARE_PLACE_MORE};
			mSharePlaceName = new String[]{"fbfriend", "ggfriend", "friend", "timeline", "more"};

			// Tag i is boxed as an Integer, which the click listeners cast back to get idx.
			for(int i=0; i<icons.length; i++){
				LinearLayout ll = new LinearLayout(context);
				ll.setPadding(Config.dpiToPx(10), Config.dpiToPx(0), Config.dpiToPx(10), Config.dpiToPx(5));
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER);

				lp = Config.getLinearLayoutParamsFitHeightDpi(icons[i], ConfigUI.bthShareHeight);
				{// add bth
					Button bth = new Button(context);
					bth.setLayoutParams(lp);
					bth.setBackgroundDrawable(icons[i]);
					bth.setOnClickListener(listener);
					bth.setTag(i);
					ll.addView(bth);
				}

				{// add txt
					lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					TextView txt = new TextView(context);
					lp.topMargin = Config.dpiToPx(6);
					txt.setLayoutParams(lp);
					txt.setText(txtList[i]);
					ll.addView(txt);
					txt.setTextColor(0xffeeeeee);
					txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(14));
				}
				content.addView(ll);
			}
		}
		return layout;
	}

	/**
	 * A null link returns false at once. Otherwise every missing field is logged before returning
	 * false, so a link with no title and no description logs two lines. Whitespace-only text
	 * counts as missing because of trim().
	 */
	private static boolean checkWeb(Context context, DataGame link){
		boolean ret = true;
		if (link==null) {	Log.i(TAG, "share DataGame = null");	return false;	}
		if (!WebCtrl.checkUrl(link.url)) {	Log.i(TAG, "分享链接未设置！");	ret = false;	}
		if (link.title==null || link.title.trim().length()==0) {	Log.i(TAG, "分享标题未设置！");	ret = false;	}
		if (link.describe==null || link.describe.trim().length()==0) {	Log.i(TAG, "分享描述未设置！");	ret = false;	}
		return ret;
	}

	/**
	 * 分享
	 * @param context
	 * @param idx
	 * @param link
	 */
	private static void shareWeb(final Context context, int idx, final DataGame link){
		// State is recorded before any check, so an early return still leaves the place and
		// HAS_SENT in the last-share fields.
		shareType = SHARE_TYPE_LINK;
		sharePlace = getSharePlace(idx);
		failReason = SHARE_FAIL_REASON_NONE;
		status = SHARE_STATUS_HAS_SENT;


		SEventLog.record(context, "assi", "acm_share_to_" + getSharePlaceName(idx), "");
		// Both Weixin places need the app installed and an entry activity declared. If Weixin is
		// not installed, checkWX has already reported the result.
		if(sharePlace == SHARE_PLACE_WX_HAOYOU || sharePlace == SHARE_PLACE_WX_PENGYOUQUAN){
			if(!checkWX(context)){
				return;
			}
		}
		// The Facebook path fills static fields of AssisFBShareDoc and hands off to
		// AssisFBShareInformation. It returns before checkWeb runs. The context must be an
		// Activity, or the cast throws ClassCastException.
		if (sharePlace == SHARE_PLACE_FB_HAOYOU) {
			AssisFBShareDoc fbShareDoc = new AssisFBShareDoc();

			AssisFBShareDoc.name = link.title;
			AssisFBShareDoc.description = link.describe;
			AssisFBShareDoc.inviteCode = "";
			AssisFBShareDoc.picture = link.icon;
			AssisFBShareDoc.picture = "http://cdn.example/upload/png/2015/06/201506071619297113.png";
			AssisFBShareDoc.link = link.url;
			Log.i("link.icon", link.icon);
			AssisFBShareInformation assisFBShareInformation = AssisFBShareInformation.getInstance();
			assisFBShareInformation.FBShareInit((Activity) context, fbShareDoc);
			AssisFBShareInformation.getInstance().shareToFB();

			EventType.START_FB = true;
			return;
		} else if (sharePlace == SHARE_PLACE_GG_HAOYOU) {
			// Google+ shares only when Play services report SUCCESS. Otherwise, after the toast,
			// control falls through to checkWeb and the switch, where the GG case leaves result
			// false, so the failure toast is shown.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				Intent shareIntent = new PlusShare.Builder(context)
						.setType("text/plain")
						.setText(link.describe)
						.setContentUrl(Uri.parse(link.url))
						.getIntent();
				context.startActivity(shareIntent);
				return;
			} else {
				Toast.makeText(context, "Please install Google Service", Toast.LENGTH_SHORT).show();
			}
		}

		if(!checkWeb(context, link)){
			MsgUtil.toast(context, AssisBaseLanguageUtils.getValue("暂无分享数据！"));
			return;
		}

		String url = link.url;
		// Appends the extra parameters with the right separator. For example, "a/b" becomes "a/b?"
		// + params, and "a/b?x=1" becomes "a/b?x=1&" + params.
		if(link.isAddParams){
			url = link.url + ((link.url.indexOf("?")<0)?"?":"&") + PluginManager.getInstance().getShareLinkParams();
		}
		String title = link.title;
		String description = link.describe;

		// get and set thumb data
		String iconPath = SsjjNet.getImageCachePath() + "/";
		String imageName = CommonUtil.getApkName(context);
		String iconFile = iconPath + "/" + imageName + ".png";
		String thumbFile = iconPath + "/" + imageName + "2.png";
		String apkPath = CommonUtil.getApkDir(context, context.getPackageName());
		Drawable drawable = CommonUtil.getApkIcon(context, apkPath);
		Bitmap bmp = CommonUtil.drawableToBitmap(drawable);
		CommonUtil.saveBitmap(bmp, iconFile);
		// get bitmap data
		byte[] thumbData = getBitmapByteArrayFit32k(bmp);
		CommonUtil.saveToFile(thumbData, thumbFile);
		boolean result = false;
		switch (sharePlace) {
		case SHARE_PLACE_WX_HAOYOU:// 微信好友
		case SHARE_PLACE_WX_PENGYOUQUAN:// 朋友圈
			// Without a Weixin app key, the share stops with a "no data" toast.
			if(!checkKey(context)){
				MsgUtil.toast(context, AssisBaseLanguageUtils.getValue("暂无数据"));
				return;
			}
			ShareWeixin shareWeixin = new ShareWeixin(context);
			// The transaction is read right after the send to start its two-minute timeout.
			result = shareWeixin.shareWeb(isPengyouquan(idx), url, title, description, thumbData);
			String transaction = ShareWeixin.getLastTransaction();
			startCheckWXCallback(transaction);
			break;
		case SHARE_PLACE_MORE:// 更多
			// Builds the text as "From <title>: ", a newline, then the description and the final
			// url.
			String text = AssisBaseLanguageUtils.getValue("来自 ") + title + ": \n" + description + " " + url;
			result = shareMore(context, title, text, null);
			break;
		case SHARE_PLACE_FB_HAOYOU:

			break;
		case SHARE_PLACE_GG_HAOYOU:

			break;
		}
		// On failure, the toast says the share failed and failReason is set to WEIXIN_FAIL.
		String msg = result?getShareMsg(idx):AssisBaseLanguageUtils.getValue("分享失败！");
		LogUtil.i(TAG, "shareWeb, url = " + url);
		MsgUtil.toast(context, msg);
		if(!result){
			failReason = SHARE_FAIL_REASON_WEIXIN_FAIL;
		}
	}
	
	/**
	 * Both arrays stay null until a picker view has been built. Lookups before then throw
	 * NullPointerException.
	 */
	private static String[] mShareMsg = null;
	private static int[] mSharePlace = null;

	/**
	 * 获取分享到
	 * @return
	 */
	private static String getShareMsg(int idx){
		return mShareMsg[idx];
	}

	private static int getSharePlace(int idx){
		return mSharePlace[idx];
	}

	private static String getSharePlaceName(int idx){
		return mSharePlaceName[idx];
	}

	/**
	 * 获取一个32kb以内的图片数据
	 * @param bmp
	 * @return
	 */
	public static byte[] getBitmapByteArrayFit32k(Bitmap bmp) {
		byte[] thumbData = CommonUtil.bmpToByteArray(bmp, false);
		LogUtil.dev(TAG, "shareWeb, thumbData, len = " + thumbData.length
				+ ", w = " + bmp.getWidth() + ", h = " + bmp.getHeight());
		int maxWH;
		if (bmp.getWidth() > bmp.getHeight())
			maxWH = bmp.getWidth();
		else
			maxWH = bmp.getHeight();
		int[] sizes = new int[] { (maxWH > 114 ? 114 : maxWH), 90, 60 };
		for (int i = 0; i < sizes.length && thumbData != null && thumbData.length > (32 * 1024); ++i) {
			Bitmap b = CommonUtil.resizeImage(bmp, sizes[i], sizes[i], true);
			thumbData = CommonUtil.bmpToByteArray(b, true);
			b.recycle();
			LogUtil.dev(TAG, "shareWeb, thumbData, len = " + thumbData.length
					+ ", w = " + b.getWidth() + ", h = " + b.getHeight());
		}
		if (null != bmp) {
			bmp.recycle();
		}
		return thumbData;
	}

	/**
	 * 分享截图
	 * @param context
	 * @param idx
	 */
	private static void shareImg(Context context, int idx, String imgPath, String preMsg){
		boolean result = false;

		boolean isToPengYouQuan = isPengyouquan(idx);

		shareType = SHARE_TYPE_IMG;
		sharePlace = getSharePlace(idx);
		failReason = SHARE_FAIL_REASON_NONE;
		status = SHARE_STATUS_HAS_SENT;

		if(sharePlace == SHARE_PLACE_WX_HAOYOU || sharePlace == SHARE_PLACE_WX_PENGYOUQUAN){
			if(!checkWX(context)){
				return;
			};
		}

		File imgFile = new File(imgPath);
		if(!imgFile.exists()){
			String msg = AssisBaseLanguageUtils.getValue("无法获取截图生成的图片：") + imgPath;
			MsgUtil.toast(context, msg);
			failReason = SHARE_FAIL_REASON_GET_IMG_FILE_FAIL;

			Log.i("sdk", msg);
			return;
		}
		// Offset 0 and length -1 are passed so the whole file is read.
		byte[] imageData = CommonUtil.readFromFile(imgPath, 0, -1);

		Bitmap thumbBmp = CommonUtil.extractThumbNail(imgPath, 180, 180, false);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
		try {
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			SLog.e(e);
		}
		byte[] thumbData = os.toByteArray();

		LogUtil.dev(TAG, "img len = " + imageData.length + ", thumb len = " + thumbData.length);

		switch (sharePlace) {
		case SHARE_PLACE_WX_HAOYOU:// 微信好友
		case SHARE_PLACE_WX_PENGYOUQUAN:// 朋友圈
			if(!checkKey(context)){
				MsgUtil.toast(context, AssisBaseLanguageUtils.getValue("暂无数据"));
				return;
			}

			ShareWeixin shareWeixin = new ShareWeixin(context);
			result = shareWeixin.shareImg(isToPengYouQuan, imageData, thumbData);
			String transaction = ShareWeixin.getLastTransaction();
			startCheckWXCallback(transaction);

			break;
		case SHARE_PLACE_MORE:// 更多
			// Copies the image to "<apk name> 截图.jpg" in the image cache so the chooser receives a
			// file Uri with a readable name.
			String text = AssisBaseLanguageUtils.getValue("来自 ") + CommonUtil.getApkName(context) + "："
					+ " \n分享截图";
			String imgPathSD = SsjjNet.getImageCachePath() + "/" + CommonUtil.getApkName(context) + " 截图.jpg";
			CommonUtil.saveToFile(imageData, imgPathSD);
			result = shareMore(context, "", text, imgPathSD);
			break;
		default:
			break;
		}
		String msg = result?(preMsg+getShareMsg(idx)):AssisBaseLanguageUtils.getValue("分享失败！");
		MsgUtil.toast(context, msg);
		if(!result){
			failReason = SHARE_FAIL_REASON_WEIXIN_FAIL;
		}
	}

	private static void takeShotAndShare(Context context, int idx, View v) {
	}

	/**
	 * Index 3 is the timeline button in getDlgContentViewForShare; every other index shares to a
	 * friend.
	 */
	private static boolean isPengyouquan(int idx){
		switch (idx) {
		case 3:// 朋友圈
			return true;
		}
		return false;
	}

	/**
	 * If Weixin is not installed, the result is reported immediately with NOT_INSTALL_WEIXIN,
	 * since the share will never reach Weixin. A missing entry activity returns false without
	 * reporting anything.
	 */
	private static boolean checkWX(Context context) {
		if (!hasInstallWX(context)) {
			MsgUtil.toast(context, AssisBaseLanguageUtils.getValue("您未安装微信，分享取消！"));

			failReason = SHARE_FAIL_REASON_NOT_INSTALL_WEIXIN;
			sendResult(shareType, sharePlace, status, failReason);

			return false;
		}
		if (!hasWeixinAty(context)) {
			return false;
		}
		return true;
	}

	/**
	 * A null, empty or whitespace-only ShareWeixin.APP_KEY counts as unset.
	 */
	private static boolean checkKey(Context context) {
		if (ShareWeixin.APP_KEY == null || ShareWeixin.APP_KEY.trim().length()==0) {
			Log.i(TAG, "未设置微信APPID");
			return false;
		}
		return true;
	}

	/**
	 * 是否已安装微信
	 * @param context
	 * @return
	 */
	public static boolean hasInstallWX(Context context){
		String package_ = "com.tencent.mm";
		String class_ = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
		return CommonUtil.hasActivity(context, package_, class_);
	}

	/**
	 * 分享
	 * @param context
	 */
	private static boolean shareMore(Context context, String subject, String message, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String txt = "text/plain";
		intent.setType(txt);// "image/*" "text/plain"
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(imgPath!=null && imgPath.length()>0){
			File file = new File(imgPath);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
		}
		context.startActivity(Intent.createChooser(intent, AssisBaseLanguageUtils.getValue("分享到")));

		LogUtil.dev(TAG, String.format("shareMore, %s, %s, %s", subject, message, imgPath));
		return true;
	}



	/**
	 * 分享结果回传
	 * @param sharePlace
	 * @param status
	 */
	public static void sendResult(int shareType, int sharePlace, int status,	int failReason) {
		if(mSendResultTask!=null){
			mSendResultTask.cancel(true);
			mSendResultTask = null;
		}
		mSendResultTask = new SendResultTask();
		mSendResultTask.execute(shareType, sharePlace, status, failReason);
	}

	private static SendResultTask mSendResultTask = null;
	/**
	 * Parameters arrive in the order type, place, status, reason. A SsjjSdkException is logged and
	 * the result is null. onPostExecute clears the static handle so the next sendResult has
	 * nothing to cancel.
	 */
	public static class SendResultTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected String doInBackground(Integer... params) {
			String retMsg = null;
			try {
				int shareType = params[0];
				int sharePlace = params[1];
				int status = params[2];
				int failReason = params[3];
				retMsg = SsjjNet.sendShareResult(shareType, sharePlace, status, failReason);
				LogUtil.dev(TAG, String.format("result, %d, %d, %d, %d", shareType, sharePlace, status, failReason));
			} catch (SsjjSdkException e) {
				e.printStackTrace();
				SLog.e(e);
			}
			return retMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			mSendResultTask = null;
		}
	}

	/**
	 * Records a share-image event and then opens the screenshot picker for parentView.
	 */
	static class OnClickShareImg implements OnClickListener{
		Context context;
		View parentView;
		OnClickShareImg(Context context, View parentView){
			this.context = context;
			this.parentView = parentView;
		}
		@Override
		public void onClick(View v) {
			SEventLog.record(context, "assi", "acm_share_img", "");
			showShareImg(context, parentView);
		}
	}

	/**
	 * item.eventData must be a DataGame; any other type makes the cast throw ClassCastException.
	 */
	static class OnClickShareWeb implements OnClickListener{
		Context context;
		EventItem item;
		OnClickShareWeb(Context context, EventItem item){
			this.context = context;
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			SEventLog.record(context, "assi", "acm_share_web", "");
			showShareWeb(context, (DataGame) item.eventData);
		}
	}



	/**
	 * Maps each Weixin transaction to its pending timeout timer. It is written by callers and by
	 * the timer threads.
	 */
	private static Map<String, Timer> mCallbackTimerList = new HashMap<String, Timer>();

	/**
	 * 开启定时器，检查微信回调;
	 *
	 * @param transaction
	 * 		微信平台传回来的transaction，作为标识;
	 */
	public static void startCheckWXCallback(final String transaction){
		// Type and place are copied when the task is created, so a later share does not change
		// what this timeout reports.
		final int delayTime = 1000 * 60 * 2;	// 2分钟
		Timer t = new Timer();
		TimerTask task = new TimerTask(){
			final int capturedShareType = shareType;
			final int capturedSharePlace = sharePlace;
			final int timeoutStatus = SHARE_STATUS_FAILED;
			final int timeoutFailReason = SHARE_FAIL_REASON_WEIXIN_NO_CALLBACK;
			final String capturedTransaction = transaction;
			public void run() {
				LogUtil.dev(TAG, "wx call back fail. transaction = " + capturedTransaction);
				// prepare() gives the timer thread a message loop before the AsyncTask is started
				// there. loop() blocks until that looper quits, and only then is the map entry
				// removed.
				Looper.prepare();
				new SendResultTask().execute(capturedShareType, capturedSharePlace, timeoutStatus, timeoutFailReason);
				Looper.loop();
				mCallbackTimerList.remove(capturedTransaction);
			}
		};
		t.schedule(task, delayTime);
		mCallbackTimerList.put(transaction, t);
	}

	/**
	 * 取消定时器;
	 *
	 * @param transaction
	 */
	public static void cancelCheckWXCallBack(String transaction){
		// Cancelling the timer stops its pending timeout, so no failed result is sent for this
		// transaction. An unknown transaction is ignored.
		Timer t = mCallbackTimerList.get(transaction);
		if(t!=null){
			t.cancel();
			mCallbackTimerList.remove(transaction);
		}
	}
}
