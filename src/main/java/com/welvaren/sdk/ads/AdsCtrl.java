/*
 * Shows at most one full-screen ad per reset cycle inside a dialog, driven by the first SHOW_ADS
 * item of the menu config. checkAndShowAds waits showDelay milliseconds, then calls init and
 * showFullScreenAd in that order, because showFullScreenAd returns early unless init has stored a
 * context and ad data. showFullScreenAd builds a fresh dialog holding an ad view and prepares a
 * WebView that replaces the ad when it is clicked. All state is static and shared by the view
 * callbacks and web clients, and closeDialog tears down the timer, dialog and WebView together.
 */
package com.welvaren.sdk.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.ui.SdkDialog;
import com.welvaren.sdk.utils.LogUtil;
import com.ixvator.view.OnSsjjAdsListener;
import com.ixvator.view.SsjjAdsManager;
import com.ixvator.view.SsjjAdsView;
import com.ixvator.vo.Ration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdsCtrl{

	private static final String TAG = AdsCtrl.class.getSimpleName();
	/**
	 * Only one dialog exists at a time: getDialog closes the previous one before creating another,
	 * and closeDialog sets this back to null.
	 */
	private static Dialog mDialog = null;
	private static Context mContext = null;

	private static DataAds mDataAds = null;


	/**
	 * Container inside the dialog's content view; it holds the ad view first, then the WebView and
	 * loading label after a click.
	 */
	private static FrameLayout mContentLayout = null;

	private static WebView mWebView = null;
	private static TextView mTvLoading = null;

	/** 启动弹窗倒计时，用于消失对话框 */
	private static Timer mTimerDismiss = null;

	/**
	 * Set when the ad view reports onShow; onGotoAds measures elapsed time from here against
	 * canClickDelay.
	 */
	private static long mStartShowTime = 0;
	
	/**
	 * Counts shows since the last reset; checkAndShowAds lets only the first call through, so a
	 * second call sees 1 and returns.
	 */
	private static int showFullScreenAdCnt = 0;

	/**
	 * Only logs the ad view's lifecycle; closing is handled by the overridden view callbacks
	 * instead.
	 */
	private static OnSsjjAdsListener mOnSsjjAdsListener = new OnSsjjAdsListener() {
		public void onShow() {
			LogUtil.i(TAG, "onShow!");
		}
		public void onShowFailed() {
			LogUtil.i(TAG, "onShowFailed!");
		}
		public void onDismiss() {
			LogUtil.i(TAG, "onDismiss!");
		}
	};

	/**
	 * The timer is cancelled first so it cannot fire into a dismissed dialog, and the WebView
	 * stops loading before it is destroyed. Each field is nulled, so a second call does nothing.
	 */
	private static void closeDialog() {
		if (mTimerDismiss!=null) {
			mTimerDismiss.cancel();
			mTimerDismiss = null;
		}

		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if(mWebView != null){
			mWebView.stopLoading();
			mWebView.clearView();
			mWebView.destroy();
			mWebView = null;
		}
		mContentLayout = null;
		mTvLoading = null;
	}

	/**
	 * Closing first keeps the static fields describing only the new dialog.
	 */
	private static Dialog getDialog(Context context) {
		closeDialog();
		mDialog = SdkDialog.getDialog(context);
		return mDialog;
	}

	private static void clearDismissDelay(){
		if(mTimerDismiss != null){
			mTimerDismiss.cancel();
			mTimerDismiss = null;
		}
	}

	/**
	 * Replaces any pending timer. The daemon timer runs on a background thread, so the close is
	 * posted to the dialog's decor view to run on the UI thread.
	 */
	private static void setDismissDelay(long delay) {
		clearDismissDelay();
		mTimerDismiss = new Timer(true);
		mTimerDismiss.schedule(new TimerTask() {
			@Override
			public void run() {
				// Read once: the UI thread may close and clear the dialog meanwhile.
				Dialog dialog = mDialog;
				if(dialog != null) {
					dialog.getWindow().getDecorView().post(new Thread() {
						public void run() {
							closeDialog();
						}
					});
				}
				// Cleared so a later clearDismissDelay does not cancel a timer that has already
				// run.
				mTimerDismiss = null;
			}
		}, delay);
	}

	/**
	 * Fades the first child of the decor view from 10% to full opacity over 200 ms; with no dialog
	 * it does nothing.
	 */
	private static void showDialogWithAnim(){
		if(mDialog != null){
			mDialog.show();
			ViewGroup parent = (ViewGroup) mDialog.getWindow().getDecorView();
			View contentView = parent.getChildAt(0);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
			alphaAnimation.setDuration(200);

			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
				}
			});
			contentView.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Lets checkAndShowAds show the ad once more.
	 */
	public static void reset(){
		showFullScreenAdCnt = 0;
	}

	public static void checkAndShowAds(final Context context, ConfigAll configAll) {
		// The counter rises before the config checks, so a call with a null config still uses up
		// the single show.
		if(showFullScreenAdCnt < 1){
			++showFullScreenAdCnt;
		}else{
			return;
		}
		mContext = context;
		if(configAll == null || configAll.menu == null){
			return;
		}
		try {
			DataAds dataAds = null;
			// Only the first SHOW_ADS item counts; its eventData must be a DataAds, otherwise the
			// cast throws and the catch below swallows it.
			for (int i = 0; i < configAll.menu.size(); i++) {
				EventItem eventItem = configAll.menu.get(i);
				if ("SHOW_ADS".equalsIgnoreCase(eventItem.eventType)) {
					dataAds = (DataAds) eventItem.eventData;
					break;
				}
			}
			if (dataAds != null) {
				LogUtil.dev(TAG, "can pop, "+dataAds.showDelay);
				final DataAds adsToShow = dataAds;
				// The context must be an Activity; the delayed work runs on its UI thread after
				// showDelay ms, 5000 by default.
				View content = ((Activity)mContext).getWindow().getDecorView();
				content.postDelayed(new Thread() {
					public void run() {
						AdsCtrl.init(context, adsToShow);
						AdsCtrl.showFullScreenAd();
					}
				}, dataAds.showDelay);
			} else {
				LogUtil.i(TAG, "no pop");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Fields are stored before the null check, so a null argument still overwrites earlier values
	 * but skips registering with SsjjAdsManager.
	 */
	public static void init(Context context, DataAds adsItem) {
		mContext = context;
		mDataAds = adsItem;
		if(mContext == null || mDataAds == null) {
			Log.i(TAG, "context is null or ads is null");
			return;
		}

		LogUtil.i(TAG, "init");

		SsjjAdsManager.init(context, mDataAds.idKey, mDataAds.appKey);
		SsjjAdsManager.setButtonCloseImage(Config.getDrawable("btn_close.png", "btn_close_pressed.png"));
	}


	public static void showFullScreenAd() {
		LogUtil.i(TAG, "show pop");
		if(mContext == null || mDataAds == null) {
			Log.i(TAG, "context is null or ads is null");
			return;
		}

		getDialog(mContext);

		// The dialog's own close button tears everything down through closeDialog.
		View contentView = WebCtrl.getDlgContentView(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		mDialog.setContentView(contentView);
		// Built now but attached to the layout only when the ad is clicked.
		mWebView = newWebView(mContext);

		final SsjjAdsView adView = new SsjjAdsView(mContext){
			@Override
			protected void onShow() {
				showDialogWithAnim();
				setDismissDelay(mDataAds.hideDelay);
				mStartShowTime = System.currentTimeMillis();
			}

			@Override
			protected boolean onHide() {
				closeDialog();
				return true;
			}

			@Override
			protected boolean onGotoAds(SsjjAdsView adView, Ration ad) {
				// Any click stops the auto-close timer, even a click that the check below ignores.
				clearDismissDelay();
				// With defaults, a click 1200 ms after showing is below 1500 and ignored; one at
				// 1600 ms opens the link unless it ends with the no-jump marker.
				if((System.currentTimeMillis() - mStartShowTime) >= mDataAds.canClickDelay && (ad != null && ad.link!=null && !ad.link.endsWith("welvaren://not_jump"))){
					if(ad.link.endsWith("welvaren://close")){
						closeDialog();
					}else {
						// The WebView takes the ad view's current height so the dialog keeps its
						// size when the ad is swapped out.
						mWebView.getLayoutParams().height = adView.getHeight();
						mContentLayout.removeAllViews();
						mContentLayout.addView(mWebView);

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						// This label overlays the centered WebView until page progress passes 80%
						// or the page finishes.
						mTvLoading = new TextView(mContext);
						mTvLoading.setText("正在加载...");
						mTvLoading.setLayoutParams(params);
						mTvLoading.setTextColor(Color.LTGRAY);
						mTvLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(18));
						mContentLayout.addView(mTvLoading);
						mWebView.loadUrl(ad.link);
					}
				}
				return true;
			}
		};

		SsjjAdsManager.initSsjjAdsView(adView, 1);
		adView.setOnSsjjAdsListener(mOnSsjjAdsListener);
		adView.showCloseAdsIcon(false);

		FrameLayout.LayoutParams params = WebCtrl.getLayoutParamsWeb();
		if(Config.screenWidth > Config.screenHeight ){
			params.width = Config.screenWidth - Config.dpiToPx(25)*2;

		}else{
			params.width = Config.screenWidth - Config.dpiToPx(25)*2;
		}
		// The height wraps the content. The width leaves a 25 dp margin on each side.
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		adView.setLayoutParams(params);
		mWebView.setLayoutParams(params);

		// mContentLayout is assigned only here, after the dialog content exists; onGotoAds relies
		// on it being set.
		mContentLayout = (FrameLayout)contentView.findViewById(WebCtrl.DLG_ID_LAYOUT_CONTENT);
		mContentLayout.removeAllViews();
		mContentLayout.addView(adView);

		// Triggers the onShow, onHide and onGotoAds overrides above.
		adView.show();
	}

	/**
	 * Creates a full-size WebView with scrollbars hidden, JavaScript and zoom enabled, and no
	 * saved passwords or form data; the three clients attached here handle navigation, downloads
	 * and alerts.
	 */
	private static WebView newWebView(Context context){
		WebView webView = new WebView(context);
		// 取消滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings=webView.getSettings();
		// 如果访问的页面中有Javascript，则WebView必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(true); 								//支持缩放
		webSettings.setNeedInitialFocus(false); 						//no initial focus
		webSettings.setSavePassword(false);								//don't save password
		webSettings.setSaveFormData(false); 							//don't save form
		webView.setWebViewClient(new AdWebViewClient());
		webView.setDownloadListener(new AdDownLoadListener());
		webView.setWebChromeClient(new AdWebChromeClient());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);

		return webView;
	}

	static class OnClickShowAds implements View.OnClickListener {

		Context context;
		DataAds dataAds;

		OnClickShowAds(Context context, EventItem item) {
			this.context = context;
			dataAds = (DataAds) item.eventData;
		}
		@Override
		public void onClick(View v) {
		}
	}




	/**
	 * Hands each download URL to whichever app handles ACTION_VIEW, starting it through mContext;
	 * for links ending in .apk the ad dialog then closes.
	 */
	private static class AdDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);

			if((url != null && url.endsWith(".apk")) || url.endsWith(".APK")){
				closeDialog();
			}
		}
	}

	/**
	 * <p>Title:网页内部跳转的工具 </p>
	 */
	private static class AdWebViewClient extends WebViewClient {
		/**
		 * Every navigation is loaded in this same WebView, except a URL ending with the close
		 * marker, which closes the dialog; returning true stops the WebView's default handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "shouldOverrideUrlLoading, "+url);
			if(url != null){
				if(url.endsWith("welvaren://close")){
					closeDialog();
				}else{
					view.loadUrl(url);//在原view打开
					LogUtil.i(TAG, "shouldOverrideUrlLoading(), url = " + url);
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with a short error text.
			view.loadData("加载错误...", "text/html", "utf-8");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(mTvLoading != null && mTvLoading.getVisibility() != View.VISIBLE){
				mTvLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mTvLoading != null && mTvLoading.getVisibility()!=View.GONE){
				mTvLoading.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}

	/**
	 * <p>Title: 解决Alert问题</p>
	 */
	private static class AdWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			// Confirming at once dismisses the alert without showing anything, so the page's
			// script continues.
			result.confirm();
			return true;
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At progress 50 the label reads 正在加载...50%; at 81 it hides, before onPageFinished may
			// run.
			if(mTvLoading != null && mTvLoading.getVisibility() == View.VISIBLE){
				mTvLoading.setText("正在加载..."+newProgress+"%");
				if(newProgress > 80){
					mTvLoading.setVisibility(View.GONE);
				}
			}
		}
	}
}
