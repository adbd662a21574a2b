/*
 * Drives the full-screen ad the assistant shows after a login and a start. The test waits for a
 * dialog holding a visible SsjjAdsView, then checks the show and hide delays against wall time,
 * along with the requests made. It then resets AdsCtrl, waits for the ad again and clicks it,
 * expecting the dialog's WebView to load the click-counter link. shownAd polls the latest dialog
 * for a visible ad, and find searches a view tree depth-first.
 */
package com.welvaren.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.belreza.an.en4399.Host;
import com.ixvator.view.SsjjAdsView;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HostDriver;

@RunWith(RobolectricTestRunner.class)
public class AdsCtrlTest {

	@Test
	public void assistantShowsTheFullScreenAdThenHidesItOrOpensItsLink() throws Exception {
		Host h = new Host();
		// platformLogin opens an account dialog; a name is typed into its view and confirmed.
		h.type("platformLogin");
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(login).getView()).setText("ada");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		long asked = System.currentTimeMillis();
		h.type("platformStartAssistant 1001");

		Dialog d = shownAd();
		assertTrue(System.currentTimeMillis() - asked >= 5000); // showDelay
		Host.request("adserver.example/app/advertise/get_peacock_adv", "sign=");
		Host.request("stats.adserver.example/s.php");
		assertEquals(View.VISIBLE, d.findViewById(WebCtrl.DLG_ID_BTN_CLOSE).getVisibility());
		long shown = System.currentTimeMillis();
		while (d.isShowing() && System.currentTimeMillis() - shown < 20000) {
			HostDriver.settle();
		}
		// The dialog must be gone no earlier than 5000 + 10000 = 15000 ms after the start request;
		// the loop gives up after 20 s of showing.
		assertTrue(!d.isShowing() && System.currentTimeMillis() - asked >= 5000 + 10000); // showDelay + hideDelay

		AdsCtrl.reset();
		h.type("platformStartAssistant 1001");
		d = shownAd();
		Thread.sleep(1500); // canClickDelay
		SsjjAdsView ad = find(d.getWindow().getDecorView(), SsjjAdsView.class);
		((ViewFlipper) ad.getChildAt(0)).getCurrentView().performClick();
		WebView web = find(d.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://stats.adserver.example/c.php?aid="));
	}

	static Dialog shownAd() throws Exception {
		// Polls for up to 30 s. It returns the latest dialog once that dialog is showing and holds
		// a visible SsjjAdsView, skips a missing, dismissed or ad-less dialog, and throws
		// AssertionError when time runs out.
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 30000;) {
			HostDriver.settle();
			Dialog d = ShadowDialog.getLatestDialog();
			SsjjAdsView ad = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), SsjjAdsView.class);
			if (ad != null && ad.getVisibility() == View.VISIBLE) {
				return d;
			}
		}
		throw new AssertionError("no ad shown");
	}

	/**
	 * Searches depth-first in pre-order: the view itself if it matches, else the first match among
	 * its children in order, else null. A view that is not a ViewGroup has no children to search.
	 */
	public static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
