/*
 * A vertical layout that hosts the offer-wall web page. The constructors build a WebView inside a
 * FrameLayout under a centered loading indicator, then load the wall URL with the keys from
 * SsjjOffersManager and the device bundle from SsjjOffersNet. The nested WebViewClient shows and
 * hides the indicator as pages start and finish, and it watches navigated URLs for close and
 * reload commands. The DownloadListener sends each download URL to SsjjAdService. The owner should
 * call clear on teardown and can register an OnDismissListener for the close command.
 */
package com.ixvator.offers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvator.net.AdsUtil;
import com.ixvator.net.LogUtil;
import com.ixvator.net.NetUtil;

/**
 * 广告墙view
 *
 */
public class SsjjOffersView extends LinearLayout {
	private static final String TAG = SsjjOffersView.class.getSimpleName();

	private Context mContext = null;

	// ui
	/** 广告墙url网页 */
	private WebView mWebView = null;
	/** 广告墙正在加载布局 */
	private LinearLayout mLayoutLoading = null;

	/** 广告墙view关闭事件 */
	private DialogInterface.OnDismissListener mOnDismissListener = null;

	public SsjjOffersView(Context context) {
		super(context);
		init();
	}

	public SsjjOffersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** 初始化 */
	private void init() {
		mContext = getContext();

		// Removes any children first, so init leaves exactly one FrameLayout child.
		this.removeAllViews();
		this.setOrientation(VERTICAL);

		initWebView();
		// Shows plain loading text until the wall page replaces it.
		mWebView.loadDataWithBaseURL("", "正在加载...", "text/html", "utf-8", "");

		String url = "http://offers.example/wall/welcome/index";
		url = url + "?idKey=" + SsjjOffersManager.mIdKey + "&appKey=" + SsjjOffersManager.mAppKey;
		// The device fields come from the bundle that SsjjOffersNet.init cached.
		url = url + "&" + NetUtil.encodeUrl(SsjjOffersNet.getPhoneInfoBundle());

		LogUtil.dev(TAG, url);
		mWebView.loadUrl(url);
	}
	
	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		mWebView = newWebView(mContext);
		
		FrameLayout layout = new FrameLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		
		// 网页层，填满父布局
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(p);
		
		// 网页正在加载框
		mLayoutLoading = new LinearLayout(mContext);
		FrameLayout.LayoutParams paramsLoading = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsLoading.gravity = Gravity.CENTER;
		mLayoutLoading.setLayoutParams(paramsLoading);
		mLayoutLoading.setOrientation(HORIZONTAL);
		
		// 网页正在加载 文字
		TextView tvLoading = new TextView(mContext);
		tvLoading.setText("正在加载... ");
		tvLoading.setLayoutParams(paramsLoading);
		tvLoading.setTextColor(Color.LTGRAY);
		tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdsUtil.convertToScreenPixels(18));
		FrameLayout.LayoutParams paramsLoadingText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		tvLoading.setLayoutParams(paramsLoadingText);
		mLayoutLoading.addView(tvLoading);
		
		// 网页正在加载 进度条
		ProgressBar pb = new ProgressBar(mContext);
		FrameLayout.LayoutParams paramsLoadingPb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The spinner is set to 22 units scaled by AdsUtil.convertToScreenPixels, in the same way
		// as the 18-unit text size above.
		paramsLoadingPb.width = AdsUtil.convertToScreenPixels(22);
		paramsLoadingPb.height = AdsUtil.convertToScreenPixels(22);
		paramsLoadingPb.gravity = Gravity.CENTER;
		pb.setLayoutParams(paramsLoadingPb);
		pb.setIndeterminate(false);
		mLayoutLoading.addView(pb);
		
		layout.addView(mWebView);
		// Added after the WebView, so the loading indicator is drawn on top of the page.
		layout.addView(mLayoutLoading);
		this.addView(layout);
	}

	/** 清理广告墙url */
	protected void clear() {
		if (mWebView != null) {
			// Stops any pending load before it clears the WebView's cache, form data, history and
			// display.
			mWebView.stopLoading();
			mWebView.clearCache(true);
			mWebView.clearFormData();
			mWebView.clearHistory();
			mWebView.clearView();
		}
	}

	/** 广告墙url网页 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private WebView newWebView(Context context) {
		WebView webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// JavaScript is enabled for the wall page's scripts, and OffersWebChromeClient confirms
		// their alerts automatically.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true); // 支持缩放
												
		webView.getSettings().setNeedInitialFocus(false); // 不需要初始焦点
		
		webView.getSettings().setSavePassword(false); // 不保存密码
		webView.getSettings().setSaveFormData(false); // 不保存表单数据
		// OffersWebViewClient handles link navigation inside this WebView.
		webView.setWebViewClient(new OffersWebViewClient());

		// 相当于Webview的下载管理器
		webView.setDownloadListener(new OffersDownLoadListener());
		// 用来处理javascript事件
		webView.setWebChromeClient(new OffersWebChromeClient());
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(params);
		
		return webView;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}

	/** 相当于WebViewClient */
	private class OffersWebViewClient extends WebViewClient {
		boolean isAdd = false;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			LogUtil.dev(TAG, "shouldOverrideUrlLoading(), " + url);
			
			if (url != null && (url.endsWith(".apk") || url.endsWith(".APK"))) {
			}
			
			if (url.endsWith("welvaren://close")) {
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(null); // 关闭广告墙view
				}
			}
			if(url.endsWith("welvaren://reload")) {
				// Steps back from the command URL and reloads the previous page.
				view.goBack();
				view.reload();
			}
			
			// Returning true tells WebView that the URL was handled here.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with an error text.
			view.loadData("加载错误...", "text/html", "utf-8");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The indicator is visible while a page starts and hidden once it finishes; the
			// visibility checks skip updates that would change nothing.
			if (mLayoutLoading != null) {
				if (mLayoutLoading.getVisibility() != View.VISIBLE) {
					mLayoutLoading.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mLayoutLoading != null) {
				if (mLayoutLoading.getVisibility() != View.GONE) {
					mLayoutLoading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书错误时不继续加载
			handler.cancel();
		}

	}

	/** 处理javascript事件 */
	private class OffersWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirms each alert at once without showing a dialog, so the page's script
			// continues.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/** 相当于Webview的下载管理器 */
	private class OffersDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			LogUtil.d(TAG, "onDownloadStart, " + url);
			
			Intent intent = new Intent();
			intent.setClass(mContext, SsjjAdService.class);
			intent.putExtra(SsjjAdService.KEY_URL, url); // 下载地址
			intent.putExtra(SsjjAdService.KEY_ACTION, SsjjAdService.ACTION_CLICK_LINK); // 下载APK
			// Starts SsjjAdService with the URL and the click-link action; nothing else is done
			// with the download here.
			mContext.startService(intent);
			
			// 此时，不跳转到系统浏览器了，而是下载后台应用
		}

	}
}
