/*
 * Each show call builds a new dialog and WebView, keeps every link the page follows inside that
 * view, and destroys the view when the dialog goes away.
 */
package com.ixvator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a URL in a full-screen WebView dialog; the back key or the page's welvaren://close
 * closes it.
 */
public class SsjjWebViewDialog {

	public SsjjWebViewDialog() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void show(Context context, String url) {
		final SsjjDialog dlg = new SsjjDialog(context, android.R.style.Theme_Black);
		final WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// endsWith means any URL that ends in the close address closes the dialog,
				// whatever comes before it.
				if (url.endsWith("welvaren://close")) {
					dlg.dismiss();
				} else {
					view.loadUrl(url);
				}
				// Returning true after loadUrl tells the WebView the link is handled here, so the
				// page changes inside this dialog.
				return true;
			}
		});
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dlg.setContentView(webView);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only this dialog holds the WebView, so it is destroyed as soon as the dialog
				// closes.
				webView.destroy();
			}
		});
		webView.loadUrl(url);
		dlg.show();
	}
}
