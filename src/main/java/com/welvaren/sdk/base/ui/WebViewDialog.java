/*
 * Holds a page address, an optional client and a dismiss listener, and builds a fresh dialog each
 * time show runs: a vertical layout with a title bar over a WebView that fills the rest. The close
 * button and any other dismissal reach the stored listener.
 */
package com.welvaren.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 全屏网页对话框：标题栏（标题 + 关闭按钮）下是打开 url 的 WebView。
 * client 为 null 时用默认 WebViewClient，页面内跳转留在对话框里。
 */
public class WebViewDialog {

	private Context context;
	private String url;
	private WebViewClient client;
	private DialogInterface.OnDismissListener onDismissListener;

	public WebViewDialog(Context context, String url, WebViewClient client,
			DialogInterface.OnDismissListener onDismissListener) {
		this.context = context;
		this.url = url;
		this.client = client;
		this.onDismissListener = onDismissListener;
	}

	public void show(String tag, String title) {
		Log.i(tag, "open " + url);
		final Dialog dialog = DialogFactory.create(context);
		dialog.setOnDismissListener(onDismissListener);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.DKGRAY);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(DimenUtil.dpToPx(10), 0, 0, 0);
		// Width 0 with weight 1 lets the title take whatever the 48dp close button leaves.
		bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(context);
		close.setText("X");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bar.addView(close, new LinearLayout.LayoutParams(DimenUtil.dpToPx(48), DimenUtil.dpToPx(48)));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		// JavaScript is turned on for every page loaded here.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client == null ? new WebViewClient() : client);
		// Height 0 with weight 1 makes the WebView fill all the space under the bar.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		webView.loadUrl(url);

		// The page starts loading before the dialog appears; each call builds a new view tree, so
		// show can be called again.
		dialog.setContentView(root);
		dialog.show();
	}
}
