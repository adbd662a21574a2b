/*
 * Hosts one SDK dialog at a time containing a ProgressWebView, used both for menu-driven web pages
 * and for pop-up notices. Callers enter through the click handler, showWebAfterFinish or
 * checkAndShowNotice; getDialog tears down any previous dialog before building a new one, so the
 * static mDialog, mWebView, mContext, title and toolbar button fields always describe the most
 * recent page. SsjjWebViewClient turns custom-scheme and marker URLs into SDK actions such as
 * close, back, logout, binding, push settings and app launch. Notice pop-ups are limited per
 * notice by a shown-count and time window saved through Config.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaren.sdk.AssisBaseLanguageUtils;
import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.assistant.SsjjNet;
import com.welvaren.sdk.assistant.assi.AssiManager;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.DataNotice;
import com.welvaren.sdk.assistant.entity.DataSociety;
import com.welvaren.sdk.assistant.entity.DataWeb;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.entity.Icons;
import com.welvaren.sdk.assistant.entity.WebErrorString;
import com.welvaren.sdk.assistant.handler.FileChooseHandler;
import com.welvaren.sdk.assistant.handler.SMSSendResultHandler;
import com.welvaren.sdk.assistant.push.PushConfig;
import com.welvaren.sdk.assistant.push.PushPath;
import com.welvaren.sdk.assistant.ui.ProgressWebView;
import com.welvaren.sdk.assistant.ui.SdkDialog;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.MsgUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.SLog;
import com.welvaren.sdk.utils.SsjjSdkException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示网页 视图控制中心
 */
public class WebCtrl {
	/**
	 * Log tag shared by every method and by the nested web view clients.
	 */
	private static final String TAG = WebCtrl.class.getSimpleName();
	/**
	 * The single live web view; closeDialog detaches and nulls it, and the toolbar listener and
	 * progress click read it, so each checks for null first.
	 */
	public static ProgressWebView mWebView = null;//webView
	/**
	 * Set by showWeb from the URL before the title views are built; getTitleView and
	 * getTitleViewLandscape read it, so it must be assigned first.
	 */
	private static String title = "个人中心";
	/**
	 * The full URL, including any appended query, last passed to showWeb; the home button reloads
	 * it.
	 */
	private static String mUrl;
	/**
	 * Set true when shouldOverrideUrlLoading has already handled the bind redirect, so the
	 * onPageFinished handlers skip running handleBind and closeDialog a second time for it.
	 */
	private static boolean urlLoaded = false;

	/**
	 * The dialog that closeDialog dismisses; created by getDialog and cleared on close.
	 */
	private static Dialog mDialog = null;//对话框
	/**
	 * Kept so closeDialog can clear cookies after the web view is torn down.
	 */
	private static Context mContext = null;//上下文
	public static View titleView;//标题控件
	public static View bottomView;//底部控件

	/**
	 * Refreshed by showWeb only when the context is an Activity, otherwise the previous value
	 * (portrait at start) is reused; it selects the toolbar layout and which icon set
	 * onPageFinished applies.
	 */
	private static int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * View IDs used to find parts of the dialog layouts with findViewById.
	 */
	public static final int DLG_ID_LAYOUT_CONTENT	= 100001;
	public static final int DLG_ID_BTN_CLOSE	= 100002;
	public static final int DLG_ID_BTN_BACK		= 100003;
	public static final int DLG_ID_USER_CENTER	= 100004;

	public static final int DLG_ID_TITLE_TEXT = 100005;
	public static final int DLG_ID_TITLE_LAYOUT = 100006;

	/**
	 * Config keys holding the last seen notice id, update time, show count and URL, compared in
	 * isShowWhenOpen to detect a changed notice.
	 */
	private static final String KEY_LAST_ID = "key_notice_last_id";
	private static final String KEY_UPDATE_TIME = "key_notice_update_time";
	private static final String KEY_SHOW_COUNT = "key_notice_show_count";
	private static final String KEY_URL = "key_notice_url";

	/**
	 * Last URL reported by onReceivedError; shouldOverrideUrlLoading substitutes it when
	 * navigation lands on an error.html page.
	 */
	private static String failUrl = "";

	/**
	 * 检查展示公告
	 * @param context
	 * @param notice
	 * @return
	 */
	public static boolean isShowWhenOpen(Context context, DataNotice notice) {
		// Decides from notice.showCount: -1 always shows, 0 never shows, and a positive value is
		// the maximum number of pop-ups within the notice's time window.
		boolean ret = false;
		if (notice == null) {
			return ret;
		}
		LogUtil.i(TAG, "isShowWhenOpen, notice.showCount = " + notice.showCount);
		if (notice.showCount == -1) {
			ret = true;
		} else if (notice.showCount == 0) {
			// 不展示
		} else {
			boolean inShowTime = isInShowTime(notice);
			if (!inShowTime) {
				LogUtil.i(TAG, "cancel pop! is not in show time.");
				return false;
			}

			// Reads the stored identity of the last notice; any difference in id, update time or
			// URL counts as a new notice and restarts its count at zero. A null notice.url never
			// equals the stored text, so it is always treated as changed.
			int lastId = Config.getInt(context, KEY_LAST_ID, 0);
			long lastUpdateTime = Config.getLong(context, KEY_UPDATE_TIME, 0);
			int showCount = Config.getInt(context, KEY_SHOW_COUNT, 0);
			String url = Config.getString(context, KEY_URL, "");
			if (lastId != notice.id || lastUpdateTime != notice.updateTime || !url.equalsIgnoreCase(notice.url)) {
				lastId = notice.id;
				lastUpdateTime = notice.updateTime;
				showCount = 0;
				url = notice.url;
				Config.saveInt(context, KEY_LAST_ID, lastId);
				Config.saveLong(context, KEY_UPDATE_TIME, lastUpdateTime);
				Config.saveInt(context, KEY_SHOW_COUNT, showCount);
				Config.saveString(context, KEY_URL, url);
				LogUtil.i(TAG, "notice has change!");
			}

			// Example: notice.showCount = 3 and a stored count of 2 gives true; after
			// increaseCount stores 3 the same notice gives false.
			ret = showCount < notice.showCount;
		}
		return ret;
	}

	/**
	 * 展示次数+1
	 * @param context
	 * @return
	 */
	private static int increaseCount(Context context) {
		// Bumps the persisted count for the current notice; only called after a notice dialog has
		// actually been shown.
		int showCount = Config.getInt(context, KEY_SHOW_COUNT, 0);
		showCount++;
		Config.saveInt(context, KEY_SHOW_COUNT, showCount);
		return showCount;
	}

	/**
	 * 判断当前时间 是否在公告的展示时间内
	 * @param notice
	 * @return
	 */
	private static boolean isInShowTime(DataNotice notice) {
		// Compares epoch milliseconds with the notice bounds, so startTime and expiredTime must be
		// in the same unit; both ends are inclusive.
		long cur = new Date().getTime();
		if (cur < notice.startTime || cur > notice.expiredTime) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查Url
	 * @param url
	 * @return
	 */
	public static boolean checkUrl(String url) {
		if (url==null || url.trim().length()==0 ||
				url.trim().equalsIgnoreCase("http://") ||
				url.trim().equalsIgnoreCase("https://")) {
			return false;
		}
		return true;
	}

	/**
	 * 展示Web页面
	 * @param context
	 * @param item
	 */
	public static void showWebAfterFinish(Context context, EventItem item) {
        /**
         * 获取Web数据
         */
		if (item.eventData instanceof DataWeb) {
		}
		// eventData must be a DataWeb; the cast throws ClassCastException for any other type.
		DataWeb web = (DataWeb) item.eventData;
		String url = web.url;
		String s = url.indexOf("?") < 0 ? "?" : "&";
		String u = url + s + PluginManager.getInstance().getParamsAll();
		FrameLayout.LayoutParams params = getLayoutParamsWeb();
		// Passes true for isShowJustAfterFinish, so the dialog stays hidden until the first page
		// finishes loading.
		showWeb(context, u, params, web.isFullScreen, true, web.isShowBtnClose, web.isShowBtnBack);
	}

	/**
	 * 关闭对话框
	 */
	public static void closeDialog() {
        /**
         * 关闭Web
         */
		if (mWebView != null) {
			// Clients are detached before stopLoading so no further page callbacks reach the
			// handlers during teardown.
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.stopLoading();
			mWebView.clearWebview();
			mWebView.clearView();
			mWebView = null;
			// Cookies are cleared only when a web view existed and a context was stored, which
			// drops any login session held by the pages.
			if (mContext != null) {
				clearCookies(mContext);
				mContext = null;
			}
		}

		/**
		 * 关闭dialog
		 */
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	/**
	 * 清空Cookie
	 * @param context
	 */
	public static void clearCookies(Context context) {
		// CookieSyncManager.createInstance must run before CookieManager is used on older platform
		// versions; removeAllCookie then empties the app-wide web cookie store.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * 获取对话框(先清空,再获取)
	 */
	private static Dialog getDialog(Context context) {
		// Closing first keeps at most one SDK web dialog and web view alive at a time.
		closeDialog();
		mContext = context;
		mDialog = SdkDialog.getDialog(context);
		return mDialog;
	}

	private static void showWeb(Context context, String url, FrameLayout.LayoutParams params,
							   int isFullScreen, int isShowBtnClose, int isBtnBack) {
		// Shows the dialog immediately instead of waiting for the first page to finish.
		showWeb(context, url, params, isFullScreen, false, isShowBtnClose, isBtnBack);
	}

	/**
	 * 展示网页
	 * @param context
	 * @param url
	 */
	private static void showWeb(Context context, String url, FrameLayout.LayoutParams params,
							   int isFullScreen, boolean isShowJustAfterFinish, int isShowBtnClose,
							   int isShowBtnBack) {
		LogUtil.i(TAG, "showWeb(), url = " + url);
		// The first matching substring wins, e.g. a URL containing both "ucenter" and "question"
		// gets the 个人中心 title; anything unmatched gets 游戏官网.
		if (url.contains("ucenter")) {
			title = AssisBaseLanguageUtils.getValue("个人中心");
		} else if (url.contains("bbs.gameportal.example") || url.contains("open_youxiquan")
                ) {
			title = AssisBaseLanguageUtils.getValue("游戏论坛");
        } else if (url.contains("/gift")) {
		    title = AssisBaseLanguageUtils.getValue("游戏礼包");
		} else if (url.contains("question")) {
			title = AssisBaseLanguageUtils.getValue("在线客服");
		} else {
		    title = AssisBaseLanguageUtils.getValue("游戏官网");
        }

		Dialog dlg = getDialog(context);
		dlg.setCancelable(false);
		// The returned params are not used; the full-screen content view sizes itself from
		// Config.screenWidth and screenHeight.
		getLayoutParamsFullScreen();

		View view = getDlgContentViewFullScreen(context);
		DisplayMetrics dm = new DisplayMetrics();
		if(context instanceof Activity){
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			orientation = ((Activity)context).getResources().getConfiguration().orientation;
        }
		// Landscape puts back, forward, refresh and home into the title bar; portrait builds them
		// in a bottom bar further down, so the static button fields always point to the bar just
		// created.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
			titleView = getTitleViewLandscape(context, webCtrlListener);
			btnBack = (ImageView) titleView.findViewById(BUTTON_BACK);
			btnForward = (ImageView) titleView.findViewById(BUTTON_FORWARD);
			btnRefresh = (ImageView) titleView.findViewById(BUTTON_REFRESH);
			btnHome = (ImageView) titleView.findViewById(BUTTON_HOME);
		}else{//竖屏
			titleView = getTitleView(context, webCtrlListener);
		}

		FrameLayout layoutContent = (FrameLayout) view.findViewById(DLG_ID_LAYOUT_CONTENT);
		ProgressWebView wv = createWebView(context);
		mWebView = wv;

		// Replaces the default user-agent string entirely rather than appending to it.
		wv.getSettings().setUserAgentString("WelvaRen-Sdk-WebView");
		/**
		 * 创建并添加WebView视图内容
		 */
		LinearLayout bodyView = new LinearLayout(context);
		bodyView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bodyView.addView(titleView, p);
		wv.setEmbeddedTitleBar(titleView);
		p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.weight = 1;
		bodyView.addView(wv, p);

		// In this mode the dialog is shown from onPageFinished, so a page that never finishes
		// leaves it hidden.
		if (isShowJustAfterFinish) {
			wv.setWebViewClient(new SsjjWebViewClient(){
				@Override
				public void onPageFinished(WebView v, String url) {
					// The superclass handler already updates the toolbar icons and may close the
					// dialog for the redirect URL; the mDialog null check below covers that case.
					super.onPageFinished(v, url);
					LogUtil.i(TAG, "onPageFinished");

					// 显示对话框
					try {
						if (mDialog != null) {
							mDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (url.startsWith(SsjjNet.REDIRECT_URL)) {
						if (!urlLoaded) {
							if (url.contains("action=bindAccount")) {
								handleBind(v.getContext(), url);
							}
							closeDialog();
						}
					}
				}
			});
		} else {
			// Replaces the default client set in createWebView with a fresh one, resetting its
			// navigation counters.
			wv.setWebViewClient(new SsjjWebViewClient());
		}

		FrameLayout.LayoutParams 	bodyParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutContent.addView(bodyView, bodyParams);

		FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		topParams.gravity = Gravity.TOP;
		// The bottom bar is added to the same FrameLayout after the body with BOTTOM gravity, so
		// it is drawn over the lower part of the web view.
		if(orientation != Configuration.ORIENTATION_LANDSCAPE){//竖屏才显示
			bottomView = getUserCenterBottomLayout(context, webCtrlListener);
			btnBack = (ImageView) bottomView.findViewById(BUTTON_BACK);
			btnForward = (ImageView) bottomView.findViewById(BUTTON_FORWARD);
			btnRefresh = (ImageView) bottomView.findViewById(BUTTON_REFRESH);
			btnHome = (ImageView) bottomView.findViewById(BUTTON_HOME);
			FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			bottomParams.gravity = Gravity.BOTTOM;
			layoutContent.addView(bottomView, bottomParams);

		}

		wv.setVisibility(View.VISIBLE);
		// Remembered before loading so the home button can return to exactly this address, query
		// parameters included.
		mUrl = url;
		wv.loadUrl(url);
		dlg.setContentView(view);

		if (!isShowJustAfterFinish) {
			dlg.show();
		}
	}

	/**
	 * 获取标题控件
	 * @param context
	 * @param listener
	 * @return
	 */
	private static View getTitleView(Context context, View.OnClickListener listener) {
		// Portrait title bar: close button pinned right, title text centred in the whole bar.
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundColor(0xFF383838);
		titleLayout.setId(100006);

		ImageView closeBtn = new ImageView(context);
		// BUTTON_CLOSE lets webCtrlListener recognise this view by its ID.
		closeBtn.setId(BUTTON_CLOSE);
		closeBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_close.png", "assi_usercenter_btn_close_red.png"));
		closeBtn.setPadding(Config.dpiToPx(13), Config.dpiToPx(13),
				Config.dpiToPx(13), Config.dpiToPx(13));
		closeBtn.setOnClickListener(listener);
		RelativeLayout.LayoutParams 	p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width and height come from ConfigUI in dp and are converted to pixels.
		p.width = Config.dpiToPx(ConfigUI.btnCloseWidth);
		p.height = Config.dpiToPx(ConfigUI.btnCloseHeight);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleLayout.addView(closeBtn, p);

		TextView titleText = new TextView(context);
		titleText.setTextColor(0xffeeeeee);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(17));
		titleText.setText(title);
		titleText.setGravity(Gravity.CENTER);
		p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleLayout.addView(titleText,p);

		return titleLayout;
	}

	/**
	 * 横屏模式获取标题控件
	 * @param context
	 * @param listener
	 * @return
	 */
	private static View getTitleViewLandscape(Context context, View.OnClickListener listener){
		// Landscape header is one horizontal row: navigation buttons with weight 2, two thin
		// divider strips, then the title area with weight 1.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundColor(0xFF383838);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setBackgroundColor(0xFF383838);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.height = Config.dpiToPx(ConfigUI.btnCloseHeight);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.height = Config.dpiToPx(ConfigUI.btnCloseHeight);

		ImageView backBtn = new ImageView(context);
		backBtn.setId(BUTTON_BACK);
		// Back and forward start with the disabled-looking drawable; onPageFinished swaps in
		// active icons when history allows.
		backBtn.setImageDrawable(Config.getDrawableForbidden("assi_usercenter_btn_back.png"));
		backBtn.setPadding(0, Config.dpiToPx(13), 0, Config.dpiToPx(13));

		backBtn.setOnClickListener(listener);
		imageLayout.addView(backBtn, lp);

		ImageView forwardBtn = new ImageView(context);
		forwardBtn.setId(BUTTON_FORWARD);
		forwardBtn.setImageDrawable(Config.getDrawableForbidden("assi_usercenter_btn_forward.png"));
		forwardBtn.setPadding(0, Config.dpiToPx(13), 0, Config.dpiToPx(13));
		forwardBtn.setOnClickListener(listener);
		imageLayout.addView(forwardBtn, lp);

		ImageView refreshBtn = new ImageView(context);
		refreshBtn.setId(BUTTON_REFRESH);
		refreshBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_refresh_white.png", "assi_usercenter_btn_refresh_red.png"));
		refreshBtn.setPadding(0, Config.dpiToPx(13), 0, Config.dpiToPx(13));
		refreshBtn.setOnClickListener(listener);
		imageLayout.addView(refreshBtn, lp);

		ImageView homeBtn = new ImageView(context);
		homeBtn.setId(BUTTON_HOME);
		homeBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_home_white.png", "assi_usercenter_btn_home_red.png"));
		homeBtn.setPadding(0, Config.dpiToPx(13), 0, Config.dpiToPx(13));
		homeBtn.setOnClickListener(listener);
		imageLayout.addView(homeBtn, lp);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayout.addView(imageLayout, rowParams);

		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundColor(0xFF383838);
		titleLayout.setId(100006);

		ImageView closeBtn = new ImageView(context);
		closeBtn.setId(BUTTON_CLOSE);
		closeBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_close.png", "assi_usercenter_btn_close_red.png"));
		closeBtn.setPadding(Config.dpiToPx(13), Config.dpiToPx(13),
				Config.dpiToPx(13), Config.dpiToPx(13));
		closeBtn.setOnClickListener(listener);
		RelativeLayout.LayoutParams 	rp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rp.width = Config.dpiToPx(ConfigUI.btnCloseWidth);
		rp.height = Config.dpiToPx(ConfigUI.btnCloseHeight);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleLayout.addView(closeBtn, rp);

		TextView titleText = new TextView(context);
		titleText.setTextColor(0xffeeeeee);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(17));
		titleText.setText(title);
		titleText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The title is right-aligned with a margin of the close button width plus 24 dp, so it
		// sits just left of the close button instead of under it.
		titleTextParams.setMargins(0,0,Config.dpiToPx(ConfigUI.btnCloseWidth+24), 0);
		titleLayout.addView(titleText, titleTextParams);

		LinearLayout.LayoutParams  lineParams = null;

		TextView blackLine = new TextView(context);
		// Divider strips take the toolbar height; setWidth receives a fractional dp value
		// converted to pixels.
		blackLine.setHeight(Config.dpiToPx(ConfigUI.btnCloseHeight));
		blackLine.setWidth(Config.dpiToPx(0.5f));
		blackLine.setBackgroundColor(Color.BLACK);
		TextView grayLine = new TextView(context);
		grayLine.setHeight(Config.dpiToPx(ConfigUI.btnCloseHeight));
		grayLine.setWidth(Config.dpiToPx(0.2f));
		grayLine.setBackgroundColor(0xff8d8d8d);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.weight = 2;
		ll.addView(bottomLayout,bottomLayoutParams);
		lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(blackLine,lineParams);
		ll.addView(grayLine,lineParams);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.weight = 1;
		ll.addView(titleLayout,titleLayoutParams);
		return ll;
	}

	/**
	 * Closes any open dialog through getDialog, then shows the notice at once, with the close
	 * button calling closeDialog.
	 */
	private static void showNotice(Context context, String url) {
		LogUtil.i(TAG, "showNotice, url = " + url);
		Dialog dlg = getDialog(context);
		View view = getDlgContentView(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		FrameLayout layoutContent = (FrameLayout) view.findViewById(DLG_ID_LAYOUT_CONTENT);
		ProgressWebView wv = createWebView(context, getLayoutParamsNotice());
		mWebView = wv;
		layoutContent.addView(wv);
		wv.setVisibility(View.VISIBLE);
		wv.loadUrl(url);
		dlg.setContentView(view);
		dlg.show();
	}

	/**
	 * 检查公告并展示
	 * @param context
	 * @param config
	 * @return
	 */
	public static void checkAndShowNotice(Context context, ConfigAll config) {
		// Returns quietly when there is no configuration or menu to search.
		if (config==null || config.menu==null) {
			LogUtil.i(TAG, "show notice, null 1");
			return;
		}

		/**
		 * 查找公告
		 */
		EventItem item = null;
		ArrayList<EventItem> arr = config.menu;
		// Linear search for the first SHOW_NOTICE item, case-insensitive; non-matching items reset
		// item to null so it stays null when none match.
		for (int i=0; i<arr.size(); i++) {
			item = arr.get(i);
			if ("SHOW_NOTICE".equalsIgnoreCase(item.eventType)) {
				break;
			} else {
				item = null;
			}
		}

		if (item == null) {
			LogUtil.i(TAG, "show notice, null 2");
			return;
		}

		// eventData must be a DataNotice here; a null eventData makes isShowWhenOpen return false.
		if (!isShowWhenOpen(context, (DataNotice) item.eventData)) {
			LogUtil.i(TAG, "show when open: false");
			return;
		}

		if (item != null) {
			showNoticeAfterLoadFinished(context, item);
		}
	}

	/**
	 * 获取对话框内容视图
	 * @param context
	 * @param listener
	 * @return
	 */
	public static View getDlgContentView(Context context, View.OnClickListener listener) {
		// Builds a frame with a padded 9-patch content area and a close button added after it, so
		// the button is drawn above the content at the right edge.
		FrameLayout layout = new FrameLayout(context);

		FrameLayout layoutContent = new FrameLayout(context);
		layoutContent.setId(DLG_ID_LAYOUT_CONTENT);
		layout.addView(layoutContent);

		// 10 dp padding inside and 10 dp margins outside the content background.
		int padding = Config.dpiToPx(10);
		FrameLayout.LayoutParams 	contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = Config.dpiToPx(10);
		contentParams.bottomMargin = Config.dpiToPx(10);
		contentParams.leftMargin = Config.dpiToPx(10);
		contentParams.rightMargin = Config.dpiToPx(10);
		layoutContent.setLayoutParams(contentParams);
		layoutContent.setPadding(padding, padding, padding, padding);
		layoutContent.setBackgroundDrawable(Config.getDrawable("dlg_bg_web.9.png"));

		Button btn = new Button(context);
		btn.setId(DLG_ID_BTN_CLOSE);
		FrameLayout.LayoutParams 	closeParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		closeParams.width = Config.dpiToPx(ConfigUI.btnCloseWidth);
		closeParams.height = Config.dpiToPx(ConfigUI.btnCloseHeight);
		closeParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		closeParams.setMargins(0, Config.dpiToPx(10), Config.dpiToPx(10), Config.dpiToPx(10));
		btn.setLayoutParams(closeParams);
		padding = Config.dpiToPx(10);
		btn.setPadding(padding,padding,padding,padding);
		btn.setBackgroundDrawable(getDrawableWithPressed("assi_usercenter_btn_close.png", "assi_usercenter_btn_close_red.png"));
		layout.addView(btn);
		btn.setOnClickListener(listener);

		return layout;
	}

	private static View getDlgContentViewFullScreen(Context context) {
		// When the window gains focus the dialog window is stretched to MATCH_PARENT in both
		// directions, so the content is not limited to the dialog's own window size.
		FrameLayout layout = new FrameLayout(context) {
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus && mDialog!=null) {
					WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT ;
					mDialog.getWindow().setAttributes(params);
				}
			}
		};

		FrameLayout layoutContent = new FrameLayout(context);
		layoutContent.setId(DLG_ID_LAYOUT_CONTENT);
		layout.addView(layoutContent);

		FrameLayout.LayoutParams 	contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutContent.setLayoutParams(contentParams);
		layoutContent.setBackgroundColor(0xffeeeeee);

		FrameLayout.LayoutParams 	params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Both branches size the content to the full Config screen dimensions.
		if (Config.screenWidth>Config.screenHeight) {
			params.width = Config.screenWidth*1;
			params.height = Config.screenHeight*1;
		} else {
			params.width = Config.screenWidth*1;
			params.height = Config.screenHeight*1;
		}

		params.gravity = Gravity.CENTER;
		layoutContent.setLayoutParams(params);

		return layout;
	}

	/**
	 * 显示公告
	 * @param context
	 * @param item
	 */
	private static void showNoticeAfterLoadFinished(Context context, EventItem item) {
		// Does nothing when the notice or its URL is null or empty.
		DataNotice notice = (DataNotice) item.eventData;
		if (notice!=null && notice.url!=null && notice.url.length()!=0) {
			// This dialog is not stored in mDialog, so closeDialog does not dismiss it; only its
			// own close button does.
			final Dialog dlg = SdkDialog.getDialog(context);

			final View view = getDlgContentView(context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			ProgressWebView wv = createWebView(context, getLayoutParamsNotice());
			mWebView = wv;
			// The web view's client is cleared on the first finished page, so showing the dialog
			// and counting the pop-up happen once per notice load.
			wv.setWebViewClient(new NoticeWebViewClient() {
				@Override
				public void onPageFinished(WebView webView, String url) {
					webView.setWebViewClient(null);

					// The notice is only shown when no other SDK web dialog is open; otherwise the
					// load is dropped without counting.
					if (mDialog==null) {
						dlg.setContentView(view);
						dlg.show();
						increaseCount(context);
						LogUtil.i(TAG, "pop notice, count = " + Config.getInt(context, KEY_SHOW_COUNT, 0));
						LogUtil.i(TAG, "pop notice, url = " + Config.getString(context, KEY_URL, ""));
					}
				}
			});

			FrameLayout layoutContent = (FrameLayout) view.findViewById(DLG_ID_LAYOUT_CONTENT);
			layoutContent.addView(wv);

			wv.loadUrl(notice.url);
		}
	}

	/**
	 * 获取公告播放器参数
	 * @return
	 */
	private static FrameLayout.LayoutParams getLayoutParamsNotice() {
		// Notices use the same size rules as ordinary web pages.
		return getLayoutParamsWeb();
	}

	/**
	 * Landscape takes 60% of each screen dimension; portrait takes 90% of the width and 33% of the
	 * height, e.g. 1080x1920 gives 972x633 after truncation.
	 */
	private static FrameLayout.LayoutParams getLayoutParamsNotice0() {
		FrameLayout.LayoutParams 	params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		if (Config.screenWidth>Config.screenHeight) {
			params.width = (int) (Config.screenWidth*0.6);
			params.height = (int) (Config.screenHeight*0.6);
		} else {
			params.width = (int) (Config.screenWidth*0.9);
			params.height = (int) (Config.screenHeight*0.33);
		}

		params.gravity = Gravity.CENTER;
		params.topMargin = Config.dpiToPx(10);
		params.bottomMargin = Config.dpiToPx(10);
		params.leftMargin = Config.dpiToPx(10);
		params.rightMargin = Config.dpiToPx(10);
		return params;
	}

	/**
	 * 获取WEB参数
	 * @return
	 */
	public static FrameLayout.LayoutParams getLayoutParamsWeb() {
		FrameLayout.LayoutParams 	params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Landscape uses 80% of each side and portrait 90% width by 80% height, e.g. 1920x1080
		// gives 1536x864; 10 dp margins are added on all sides.
		if (Config.screenWidth>Config.screenHeight) {
			params.width = (int) (Config.screenWidth*0.8);
			params.height = (int) (Config.screenHeight*0.8);
		} else {
			params.width = (int) (Config.screenWidth*0.9);
			params.height = (int) (Config.screenHeight*0.8);
		}

		params.gravity = Gravity.CENTER;
		params.topMargin = Config.dpiToPx(10);
		params.bottomMargin = Config.dpiToPx(10);
		params.leftMargin = Config.dpiToPx(10);
		params.rightMargin = Config.dpiToPx(10);
		return params;
	}

	/**
	 * 获取全屏参数
	 * @return
	 */
	private static FrameLayout.LayoutParams getLayoutParamsFullScreen() {
		FrameLayout.LayoutParams 	params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Uses the stored Config screen size as-is, centred.
		params.width = Config.screenWidth;
		params.height = Config.screenHeight;

		params.gravity = Gravity.CENTER;
		return params;
	}

	/**
	 * Toolbar buttons of the page currently shown, reassigned by showWeb for whichever bar it
	 * built; onPageFinished and the refresh case update them.
	 */
	private static ImageView btnBack;
	private static ImageView btnForward;
	private static ImageView btnRefresh;
	private static ImageView btnHome;
	/**
	 * View IDs given to the toolbar buttons and matched in webCtrlListener; they only need to be
	 * distinct within one dialog.
	 */
	private static final int BUTTON_BACK		= 1;
	private static final int BUTTON_FORWARD		= 2;
	private static final int BUTTON_REFRESH		= 3;
	private static final int BUTTON_HOME		= 4;
	private static final int BUTTON_CLOSE		= 5;

	/**
	 * 网页工具栏按钮点击处理
	 */
	private static View.OnClickListener webCtrlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any open file chooser is released before acting on a toolbar tap.
			FileChooseHandler.release();
			switch (v.getId()) {
				case BUTTON_BACK:
					if (mWebView != null) {
						SEventLog.record(mWebView.getContext(), "assi", "assi_web_back", "");
						// Back and forward move only when the web view has history in that
						// direction, but the tap is logged either way.
						if (mWebView.canGoBack()) {
							mWebView.goBack();
						}
					}
					break;
				case BUTTON_FORWARD:
					if (mWebView != null) {
						SEventLog.record(mWebView.getContext(), "assi", "assi_web_forward", "");
						if (mWebView.canGoForward()) {
							mWebView.goForward();
						}
					}
					break;
				case BUTTON_REFRESH:
					// 未在刷新时开始刷新并旋转图标，否则停止加载
					if (btnRefresh.getAnimation() == null) {
						if (mWebView != null) {
							SEventLog.record(mWebView.getContext(), "assi", "assi_web_refresh", "");
							// One full turn about the icon centre every 500 ms, repeated until
							// cleared, at constant speed.
							RotateAnimation anim = new RotateAnimation(0f, 359f,
									Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							anim.setDuration(500);
							anim.setRepeatCount(Animation.INFINITE);
							anim.setRepeatMode(Animation.RESTART);
							LinearInterpolator lin = new LinearInterpolator();
							anim.setInterpolator(lin);
							btnRefresh.startAnimation(anim);
							mWebView.reload();
						}
					} else {
						if (mWebView != null) {
							mWebView.stopLoading();
						}
					}
					break;
				case BUTTON_HOME:
					if (mWebView != null) {
						SEventLog.record(mWebView.getContext(), "assi", "assi_web_home", "");
						// Home returns to the URL given to showWeb, or to a fixed fallback address
						// when none was stored.
						if (mUrl != null) {
							mWebView.loadUrl(mUrl);
						} else {
							mWebView.loadUrl("http://a.gameportal.example/");
						}
					}
					break;
				case BUTTON_CLOSE:
					if (mWebView != null) {
						SEventLog.record(mWebView.getContext(), "assi", "assi_web_close", "");
					}
					closeDialog();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 获取个人中心底部视图
	 * @param context
	 * @param listener
	 * @return
	 */
	private static View getUserCenterBottomLayout(Context context, View.OnClickListener listener) {
		// Portrait bottom bar: a 1 dp light divider line above a 45 dp row of four equal-weight
		// buttons on white.
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundColor(Color.WHITE);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setBackgroundColor(Color.WHITE);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.height = Config.dpiToPx(45);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.height = Config.dpiToPx(45);

		ImageView backBtn = new ImageView(context);
		backBtn.setId(BUTTON_BACK);
		backBtn.setImageDrawable(Config.getDrawableForbidden("assi_usercenter_btn_back.png"));
		backBtn.setPadding(0, Config.dpiToPx(10), 0, Config.dpiToPx(10));
		backBtn.setOnClickListener(listener);
		imageLayout.addView(backBtn, lp);

		ImageView forwardBtn = new ImageView(context);
		forwardBtn.setId(BUTTON_FORWARD);
		forwardBtn.setImageDrawable(Config.getDrawableForbidden("assi_usercenter_btn_forward.png"));
		forwardBtn.setPadding(0, Config.dpiToPx(10), 0, Config.dpiToPx(10));
		forwardBtn.setOnClickListener(listener);
		imageLayout.addView(forwardBtn, lp);

		ImageView refreshBtn = new ImageView(context);
		refreshBtn.setId(BUTTON_REFRESH);
		refreshBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_refresh.png", "assi_usercenter_btn_refresh_red.png"));
		refreshBtn.setPadding(0, Config.dpiToPx(10), 0, Config.dpiToPx(10));
		refreshBtn.setOnClickListener(listener);
		imageLayout.addView(refreshBtn, lp);

		ImageView homeBtn = new ImageView(context);
		homeBtn.setId(BUTTON_HOME);
		homeBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_home.png", "assi_usercenter_btn_home_red.png"));
		homeBtn.setPadding(0, Config.dpiToPx(10), 0, Config.dpiToPx(10));
		homeBtn.setOnClickListener(listener);
		imageLayout.addView(homeBtn, lp);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView line = new TextView(context);
		line.setHeight(Config.dpiToPx(1));
		line.setBackgroundColor(0xffefefef);
		bottomLayout.addView(line, rowParams);
		bottomLayout.addView(imageLayout, rowParams);
		return bottomLayout;
	}

	/**
	 * Loads both images from Config and combines them into one state-dependent drawable.
	 */
	public static Drawable getDrawableWithPressed(String fileName, String fileNamePressed) {
		Drawable normal = Config.getDrawable(fileName);
		Drawable pressed = Config.getDrawable(fileNamePressed);
		return getDrawable(normal, pressed);
	}

	public static Drawable getDrawable(Drawable normal, Drawable pressed) {
		// A state list uses the first entry whose states match: pressed selects the pressed image,
		// and the normal image is registered for the not-enabled state.
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, pressed);
		d.addState(new int[]{-android.R.attr.state_enabled}, normal);
		return d;
	}


	/**
	 * 获取WebView
	 * @param context
	 * @return
	 */
	private static ProgressWebView createWebView(Context context) {
		// Same setup as the overload below but without layout params: JavaScript on, password
		// saving off, no scrollbars, white background, default client and download listener.
		ProgressWebView wv = new ProgressWebView(context);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setNeedInitialFocus(false);
		wv.getSettings().setSavePassword(false);
		wv.setBackgroundColor(Color.WHITE);
		
		wv.setWebViewClient(new SsjjWebViewClient());
		wv.setDownloadListener(new SsjjDownLoadListener(context));
		return wv;
	}

	/**
	 * 获取WebView
	 * @param context
	 * @return
	 */
	public static ProgressWebView createWebView(Context context, FrameLayout.LayoutParams params) {
		ProgressWebView wv = new ProgressWebView(context);
		wv.setLayoutParams(params);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setNeedInitialFocus(false);
		wv.getSettings().setSavePassword(false);
		wv.setBackgroundColor(Color.WHITE);

		// Callers that need different page handling replace this client after creation.
		wv.setWebViewClient(new SsjjWebViewClient());
		wv.setDownloadListener(new SsjjDownLoadListener(context));
		return wv;
	}

	/**
	 * Click handler for a menu item; the constructor reads the URL and display flags once from the
	 * item's data, and onClick opens the page.
	 */
	static class OnClickShowWeb implements View.OnClickListener {
		String errMsg="暂无数据！";
		String url;
		int isFullScreen = 0;
		int isShowBtnClose = 1;
		int isShowBtnBack = 1;
		/**
		 * Defaults to 1, so notice and society URLs also get the SDK query parameters appended.
		 */
		int isUseParams = 1;
		String type = "";
		Context context;
		EventItem item;

		OnClickShowWeb(Context context, EventItem item) {
			this.item = item;
			this.context = context;

			url = null;
			// Only DataWeb supplies the flags; for any other data type url stays null and a click
			// shows errMsg.
			if (item.eventData instanceof DataWeb) {
				DataWeb web = (DataWeb) item.eventData;
				url = web.url;
				isFullScreen = web.isFullScreen;
				isShowBtnClose = web.isShowBtnClose;
				isShowBtnBack = web.isShowBtnBack;
				isUseParams = web.isUsedParams;
			} else if (item.eventData instanceof DataNotice) {
				url = ((DataNotice) item.eventData).url;
				if (!checkUrl(url)) {
					errMsg="暂无通知！";
				}
				type = "SHOW_NOTICE";
			} else if (item.eventData instanceof DataSociety) {
				url = ((DataSociety) item.eventData).url;
				if (!checkUrl(url)) {
					errMsg="暂无通知！";
				}
				type = "SHOW_SOCIETY";
			}
		}

		@Override
		public void onClick(View v) {
			//进来随手try关掉所有正在显示的文件选择框
			FileChooseHandler.release();
			// The event name comes from the icon name with its prefix removed, e.g.
			// "assi_menu_gift" is recorded as "acm_gift".
			if (item!=null
					&& Icons.getName(item.iconId)!=null) {
				SEventLog.record(context, "assi", "acm_" + Icons.getName(item.iconId).replace("assi_menu_", ""), "");
			} else {
				SEventLog.record(context, "assi", "acm_web", "");
			}
			if (!checkUrl(url)) {
				MsgUtil.toast(context, errMsg);
				return;
			}

			// The trimmed value is stored back into the field, so later clicks reuse it.
			url = url.trim();
			String u = url;
			if (isUseParams != 0) {
				String s = url.indexOf("?") < 0 ? "?" : "&";
				u = url + s + PluginManager.getInstance().getParamsAll();
			}
			FrameLayout.LayoutParams params = getLayoutParamsWeb();
			// Notice items pick the notice size; the call then shows the dialog immediately.
			if ("SHOW_NOTICE".equalsIgnoreCase(type)) {
				params = getLayoutParamsNotice();
			}
			showWeb(context, u, params, isFullScreen, isShowBtnClose, isShowBtnBack);
		}

	}

	/**
	 * 设置推送开关
	 * @param context
	 * @param params
	 */
	private static void onConfigPush(Context context, String params) {
		// Any value other than "1" disables push; PushPath is initialised before the setting is
		// stored and plugins are told with the raw value.
		LogUtil.i(TAG, "onConfigPush");
		PushPath.init(context);
		boolean isEnable = "1".equalsIgnoreCase(params);
		LogUtil.toast(context, (isEnable? "打开" : "关闭") + "推送");
		PushConfig.setEnable(isEnable);
		Plugin.getInstance().notifyChanged("base", "onConfigPush", params);
	}
	private static void onChangePswSuccess(Context context) {
		Plugin.getInstance().notifyChanged("all", "changePswSuccess", null);
	}

	/**
	 * 绑定用户成功
	 * @param context
	 * @param values
	 */
	private static void onBindUserSuccess(Context context, Bundle values) {
		// The new token and expiry are written into the current user before other plugins are
		// notified, so listeners see the updated values.
		PluginManager.getInstance().getUser().access_token = values.getString("access_token");
		PluginManager.getInstance().getUser().expires_in = values.getString("expires_in");
		Plugin.getInstance().notifyChanged("all", "bindUserSuccess", values);
	}

	/**
	 * 重启应用
	 * @param context
	 */
	private static void reboot(Context context) {
		LogUtil.dev("AssistSDK", "reboot");
		try {
			// Schedules the app's launch activity one second ahead via AlarmManager, then kills
			// its own process; the alarm is what brings the app back. Any exception is logged and
			// the process keeps running.
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1000, contentIntent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
			SLog.e(e);
		}
	}

	/**
	 * Rate-limit state for phone binding kept for the life of the process: attempt count, time of
	 * the first attempt, and whether a server request is in flight.
	 */
	private static int sendMMSBindCnt = 0;
	private static long firstMMSBindTime = 0;
	private static boolean isGettingBindInfo = false;

	/**
	 * 绑定手机
	 * @param view
	 * @param url
     */
	private static boolean newBindPhone(final WebView view, final String url) {
		// Returns false when it declines to act, true when it has taken over the navigation.
		if (view == null) {
			return false;
		}

		LogUtil.dev(TAG, "new bind phone");
		Context context = view.getContext();
		if (!SMSSendResultHandler.checkPhone(context)) {
			return false;
		}
		// Stops after three minutes (180000 ms) from the first attempt and after two attempts,
		// e.g. a first call sets the count to 1, a second makes 2 with the retry button label, a
		// third returns false.
		if (firstMMSBindTime>0 && System.currentTimeMillis()-firstMMSBindTime > 3*60*1000) {
			return false;
		}

		if (sendMMSBindCnt >= 2) {
			return false;
		}
		// While a request is pending, a repeat tap only shows a wait message and returns the page
		// to its previous entry.
		if (isGettingBindInfo) {
			Toast.makeText(context, AssisBaseLanguageUtils.getValue("已提交绑定，请稍后..."), Toast.LENGTH_SHORT).show();
			view.goBack();
            view.reload();
			return true;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(AssisBaseLanguageUtils.getValue("如果您几分钟后仍未收到绑定结果的短信，请重试。"));
		builder.setTitle(AssisBaseLanguageUtils.getValue("提示"));
		builder.setPositiveButton(sendMMSBindCnt==1 ? AssisBaseLanguageUtils.getValue("刷新重试") : AssisBaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				view.goBack();
                view.reload();
			}
		});

		final AlertDialog dialog = builder.create();

		// The first attempt time is set only once, so the three-minute window counts from the very
		// first try.
		if (firstMMSBindTime <= 0) {
			firstMMSBindTime = System.currentTimeMillis();
		}
		isGettingBindInfo = true;
		sendMMSBindCnt++;
		Toast.makeText(context, AssisBaseLanguageUtils.getValue("即将绑定，请稍后..."), Toast.LENGTH_SHORT).show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String ret = null;
				try {
					ret = SsjjNet.getBindPhoneMsgForMMS(PluginManager.getInstance().getUser().access_token);
				} catch (SsjjSdkException e) {
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				String msg = AssisBaseLanguageUtils.getValue("绑定失败，请稍后重试...");
				LogUtil.dev("sdk", "bind, "+result);
				if (result == null || result.trim().length() == 0) {
					// 异常
					view.loadUrl(url);

				} else {
					try {

						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// -1 reloads the page, 2 means already bound and goes back with a toast, 1
						// sends the binding SMS with the returned phone and code then shows the
						// hint dialog, any other code reloads.
						if (code == -1) {
							// 接口错误
							msg = AssisBaseLanguageUtils.getValue("认证错误！");
							view.loadUrl(url);

						} else if (code == 2) {
							msg = AssisBaseLanguageUtils.getValue("本账号已被绑定！");
							dialog.dismiss();
                            view.goBack();
                            view.reload();
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

						} else {
							if (code == 1) {
								// 发送绑定短信

								JSONObject msgJson = json.getJSONObject("msg");
								String sendTo = msgJson.getString("phone");
								String content = msgJson.getString("binding_code");
								SMSSendResultHandler.sendBindPhone(context, sendTo, content);
								LogUtil.dev("sdk", "send, "+sendTo+", "+content);
								dialog.show();

							} else {
								view.loadUrl(url);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SLog.e(e);
						view.loadUrl(url);
					}
				}

				// Cleared on every path so a later tap can start a new request.
				isGettingBindInfo = false;
			}
		}.execute();

		return true;
	}

	/**
	 * 退出登录
     */
	private static void logout() {
		// Broadcasts logout to all plugins with an empty Bundle.
		Plugin.getInstance().notifyChanged("all", "logout", new Bundle());
	}

	/**
	 * 自定义WEB客户端
	 */
	public static class SsjjWebViewClient extends WebViewClient {
		/**
		 * Incremented for each overridden URL; close and back links subtract two, and a logout.php
		 * page resets it to 1.
		 */
		int overrideUrlCnt = 0;
		int startCnt = 0;
		String startUrl = "";

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response;
			// String concatenation turns a null url into the text "null", so the prefix checks
			// below cannot throw.
			String s = ""+url;
			LogUtil.i(TAG, "shouldInterceptRequest, "+s);
			// Web, about:blank and the two custom schemes go to default handling; any other scheme
			// is offered to an outside app via ACTION_VIEW.
			if (s.startsWith("http") || s.startsWith("https")
					|| s.startsWith("welvaren://") || s.startsWith("4399://")
					|| s.startsWith("about:blank") || s.startsWith("welvaren://debug")) {
				response = super.shouldInterceptRequest(view, s);
			} else {
				Intent in = null;
				try {
					in = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
					view.getContext().startActivity(in);
				} catch (Exception e) {
					if (s.startsWith("mqqwpa://") && e instanceof ActivityNotFoundException) {
						// Called on the WebView's own thread, which has no looper: the toast is shown on the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(view.getContext(), AssisBaseLanguageUtils.getValue("请先安装 手机QQ客户端"), Toast.LENGTH_LONG).show();
							}
						});
					}
					e.printStackTrace();
				}
				// Both branches use default handling after the launch attempt.
				if (s.startsWith("mqqwpa://")) {
					response = super.shouldInterceptRequest(view, s);
				} else {
					response = super.shouldInterceptRequest(view, s);
				}
			}

			return response;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			LogUtil.i(TAG, "shouldOverrideUrlLoading2, url = " + url);
			final Context mContext = view.getContext();
			overrideUrlCnt++;
			Intent in = null;
			// mqqwpa links open the outside app; a missing app gives a toast and the page stays
			// put.
			if (url.startsWith("mqqwpa://")) {
				overrideUrlCnt--;
				overrideUrlCnt--;
				try {
					in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(in);
				} catch (Exception e) {
					if (e instanceof ActivityNotFoundException && url.startsWith("mqqwpa://")) {
						Toast.makeText(view.getContext(), AssisBaseLanguageUtils.getValue("请先安装手机QQ客户端"), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			} else if (url.endsWith("4399://close") || url.endsWith("4399://back")) {
				// Net effect with the increment above is minus one, e.g. a counter of 1 goes to 2
				// then 0 and the view goes back if it can; a counter of 0 goes to -1 and the
				// dialog closes.
				overrideUrlCnt--;
				overrideUrlCnt--;
				if (view.canGoBack() && overrideUrlCnt >= 0) {
					view.goBack();
					LogUtil.i(TAG, "goBack");
				} else {
					closeDialog();
					LogUtil.i(TAG, "close");
				}
			} else if (url.startsWith("welvaren://close") || url.endsWith("welvaren://back")) {
				overrideUrlCnt--;
				overrideUrlCnt--;
				if (view.canGoBack() && overrideUrlCnt >= 0) {
					view.goBack();
					LogUtil.i(TAG, "goBack");
				} else {
					closeDialog();
					LogUtil.i(TAG, "close");
				}

			} else if (url.endsWith("logout.php")) {
				// The logout page restarts the count at 1 before loading.
				overrideUrlCnt = 1;
				view.loadUrl(url);

			} else if (url.endsWith("4399://bindphone_close")) {
				// Saves a bindphonecancel flag in the welvaren_infos preferences before closing,
				// for other code that reads it.
				SharedPreferences pref = mContext.getSharedPreferences("welvaren_infos", Context.MODE_PRIVATE);
				pref.edit().putString("bindphonecancel", "1").commit();

				closeDialog();
			} else if (url.startsWith("welvaren://config_push?")) {
				// The query string is parsed into a Bundle; a missing isEnable leaves push
				// settings unchanged.
				Bundle bundle = NetUtil.parseUrl(url);
				String params = bundle.getString("isEnable");
				if (params != null) {
					onConfigPush(mContext, params);
				}

			} else if (url.startsWith("welvaren://open_app?")) {
				Bundle bundle = NetUtil.parseUrl(url);
				String pkg = bundle.getString("package");
				if (pkg != null) {
					openApk(mContext, pkg);
				}

			} else if (url.contains("welvaren://bind_4399")) {
				Plugin.getInstance().notifyChanged("base", "showBindTemp", null);

			} else if (url.contains("need_bind=1") && url.contains("game_bind_suid=") && url.contains("game_user=")) {
				Plugin.getInstance().notifyChanged("base", "showBindTemp", null);
				closeDialog();

			} else if (url.endsWith("welvaren://bind_phone")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(AssisBaseLanguageUtils.getValue("您已经绑定了手机！"));
				builder.setTitle(AssisBaseLanguageUtils.getValue("提示"));
				builder.setPositiveButton(AssisBaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears the page history, so back no longer returns to earlier
						// pages.
						view.clearHistory();
						dialog.dismiss();
					}
				});
				AlertDialog dlg = builder.create();
				dlg.show();
			} else if (url.startsWith("welvaren://logout")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(AssisBaseLanguageUtils.getValue("注销帐号后会退出游戏，您确定要注销吗？"));
				builder.setTitle(AssisBaseLanguageUtils.getValue("提示"));
				builder.setPositiveButton(AssisBaseLanguageUtils.getValue("注销"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming logs out, closes the dialog, sends the user to the home
						// screen and ends the process; cancel only dismisses.
						logout();
						dialog.dismiss();
						closeDialog();

						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(startMain);
						Process.killProcess(Process.myPid());
						System.exit(0);
					}
				});
				builder.setNegativeButton(AssisBaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dlg = builder.create();
				dlg.show();
			} else if (url.startsWith("sms:")) {
				// sms: is rewritten to smsto: because ACTION_SENDTO expects that scheme; a missing
				// SMS app is logged and ignored.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url.replace("sms:", "smsto:")));
				intent.putExtra("sms_body", "");
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

			} else if (url.contains("m_type=change_pwd")) {
				// Both the button and any other dismissal lead to reboot, because the dismiss
				// listener runs however the dialog closes.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(AssisBaseLanguageUtils.getValue("密码修改成功，需要重新登录才能生效。"));
				builder.setTitle(AssisBaseLanguageUtils.getValue("提示"));
				builder.setPositiveButton(AssisBaseLanguageUtils.getValue("重新登录"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
						dialog.dismiss();
						closeDialog();
						onChangePswSuccess(view.getContext());
						reboot(view.getContext());
					}
				});
				AlertDialog dlg = builder.create();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						reboot(view.getContext());
					}
				});
				dlg.show();
				// The URL is still loaded behind the dialog.
				view.loadUrl(url);
			} else if (url.startsWith(SsjjNet.REDIRECT_URL) && url.contains("action=bindAccount")) {
				// Marks the bind redirect as handled here so the onPageFinished handlers do not
				// process it again.
				urlLoaded = true;
                handleBind(mContext, url);
                closeDialog();
			} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Navigation to an error.html page is redirected to the last failing URL when one
				// was recorded.
				if (url.endsWith("error.html")) {
					// 回退还失败就用原储存url
					if (!failUrl.equals("") && failUrl != null) {
						url = failUrl;
					}
				} else if (url.startsWith("welvaren://switch_account")) {
					// switch_account logs out, closes the dialog and schedules a restart through
					// reboot.
					logout();
					closeDialog();
					reboot(view.getContext());
				}
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failing URL is stored for the error.html branch and used as both base and
			// history URL of the error page, so the history entry keeps the failing address.
			failUrl = failingUrl;
			Context context = view.getContext();
			LogUtil.i(TAG, "onReceivedError, errorCode = " + errorCode + ", url = " + failingUrl + ", description = " + description);
			view.loadDataWithBaseURL(failingUrl, WebErrorString.errorString, "text/html", "utf-8", failingUrl);
			String errorUrl = view.getUrl();
			System.out.println("error url: " + errorUrl);
		}

		protected void handleBind(Context context, String url) {
			// The redirect query decides the outcome: an error_code key means the account is
			// already bound; otherwise bind_account is copied to username before the user is
			// updated.
			Bundle values = NetUtil.parseUrl(url);
			String msg = AssisBaseLanguageUtils.getValue("绑定成功！");
			if (values.containsKey("error_code")) {
				msg = AssisBaseLanguageUtils.getValue("绑定失败！此账户已经被绑定过。");
			} else {
				values.putString("username", values.getString("bind_account"));
				onBindUserSuccess(context, values);

				closeDialog();
				AssiManager.getInstance().clearTempUserBadge();
			}
			// 显示结果
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		/**
		 * The launch intent comes from the package manager; any exception from the launch is
		 * caught and logged.
		 */
		private void openApk(Context context, String pkg) {
			try {
				PackageManager packageManager = context.getPackageManager();
				Intent intent = new Intent();
				intent = packageManager.getLaunchIntentForPackage(pkg);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.i(TAG, "onPageStarted(), url = " + url);
			// Counts page starts without calling the superclass handler.
			startCnt++;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.i(TAG, "onPageFinished()");
			System.out.println("加载完成");
			// 返回按钮变亮
			if(view.canGoBack()){
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
					btnBack.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_back.png", "assi_usercenter_btn_back_red.png"));
				}else {//横屏
					btnBack.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_back_white.png", "assi_usercenter_btn_back_red.png"));

				}
			}else{
				btnBack.setImageDrawable(Config.getDrawableForbidden("assi_usercenter_btn_back.png"));
			}
			if (view.canGoForward()) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
					btnForward.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_forward.png", "assi_usercenter_btn_forward_red.png"));
				}else {//横屏
					btnForward.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_forward_white.png", "assi_usercenter_btn_forward_red.png"));

				}
			}else{
				btnForward.setImageDrawable(Config.getDrawableForbidden("assi_usercenter_btn_forward.png"));
			}

				// Stops the refresh spin started by the toolbar listener once a page finishes.
				if (btnRefresh != null
						&&btnRefresh.getAnimation() != null) {
					btnRefresh.clearAnimation();
			}
			// 处理回调
			if (url.startsWith(SsjjNet.REDIRECT_URL)) {
				if (!urlLoaded) {
					if (url.contains("action=bindAccount")) {
						handleBind(view.getContext(), url);
					}
					closeDialog();
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Certificate errors always cancel the load; the page is never shown over a bad
			// certificate.
			handler.cancel();
			LogUtil.i(TAG, "onReceivedSslError, onReceivedSslError = " + error);
		}

		/**
		 * Reloads the current static web view when clicked, and does nothing once it has been
		 * closed.
		 */
		View.OnClickListener progressOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.dev(TAG, "click");
				if (mWebView != null) {
					mWebView.reload();
				}
			}
		};
	}

	/**
	 * 自定义公告显示 WEB客户端
	 */
	public static class NoticeWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			LogUtil.i(TAG, "shouldInterceptRequest, "+url);
			WebResourceResponse response = null;
			// Web and custom-scheme requests use default handling; others are launched via
			// ACTION_VIEW, and null then lets the web view load the request normally.
			if (url.startsWith("http") || url.startsWith("https")
					|| url.startsWith("welvaren://") || url.startsWith("4399://")) {
				response = super.shouldInterceptRequest(view, url);
			} else {
				Intent in;
				try {
					in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (url.startsWith("mqqwpa://")) {
					response = super.shouldInterceptRequest(view, "");
				} else {
					response = null;
				}
			}

			return response;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "shouldOverrideUrlLoading, url = " + url);
			// Always returns true; a null URL therefore loads nothing.
			if (url != null) {
				// 打开qq，未安装时提示
				if (url.startsWith("mqqwpa://")) {
					Intent in;
					try {
						in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						view.getContext().startActivity(in);
					} catch (Exception e) {
						if (e instanceof ActivityNotFoundException && url.startsWith("mqqwpa://")) {
							Toast.makeText(view.getContext(), "请先安装手机QQ客户端", Toast.LENGTH_SHORT).show();
						}
						e.printStackTrace();
					}
				} else {
					// A close link closes the shared dialog, and the URL is then loaded in this
					// view like any other link.
					if (url.endsWith("welvaren://close")) {
						closeDialog();
					}
					view.loadUrl(url);
				}
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * Downloads are handed to whichever app handles ACTION_VIEW for the URL instead of being saved
	 * by the SDK.
	 */
	private static class SsjjDownLoadListener implements DownloadListener {
		Context context;
		SsjjDownLoadListener (Context context) {
			this.context = context;
		}
		
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}

	}

}
