/*
 * Drives the AdsExample activity through its buttons. Each ad is checked against what it shows and
 * what its listener writes to the status text. The tests cover a banner, a full-screen ad and a
 * pause ad in dialogs, a sprite ad drawn frame by frame and touched, and the offer wall
 * downloading an app through SsjjAdService. They also cover points kept at the server. Each
 * Host.request waits for the matching line in the server's request log.
 */
package com.ixvator.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvaren.sdk.ads.AdsCtrlTest.find;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.belreza.an.en4399.Host;
import com.ixvator.offers.SsjjAdService;
import com.ixvator.offers.SsjjOffersManager;
import com.ixvator.view.SsjjAdsView;
import com.ixvator.view.SsjjDynamicView;
import com.ixvator.view.dynamic.DynamicView;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostDriver;

@RunWith(RobolectricTestRunner.class)
public class AdsExampleTest {
	AdsExample a;

	void start() throws Exception {
		// setup runs the activity through create, start and resume; settle then lets the work it
		// started finish.
		a = Robolectric.buildActivity(AdsExample.class).setup().get();
		HostDriver.settle();
	}

	void tap(String button) throws Exception {
		for (int i = 0; i < content().getChildCount(); i++) {
			// Clicks every Button child of the content layout whose text equals the label. If none
			// matches, only the settle runs.
			if (content().getChildAt(i) instanceof Button && ((Button) content().getChildAt(i)).getText().equals(button)) {
				content().getChildAt(i).performClick();
			}
		}
		HostDriver.settle();
	}

	ViewGroup content() {
		// The first child of the content frame is the layout the activity set.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsEachKindOfAdAndReportsToItsListener() throws Exception {
		start();
		// The full-screen ad is requested at start, before its button is tapped.
		Host.request("get_peacock_adv", "idkey=example-id"); // preloaded
		Host.request("get_banner_adv", "idkey=example-id");
		assertEquals(View.VISIBLE, find(content(), SsjjAdsView.class).getVisibility());

		a.status.setText("");
		tap("Full screen ad");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && a.status.getText().equals("ad shown"));
		// The close control is the ads view's second child; its own first child carries the close
		// image.
		ViewGroup close = (ViewGroup) find(d.getWindow().getDecorView(), SsjjAdsView.class).getChildAt(1);
		assertNotNull(close.getChildAt(0).getBackground()); // the image the app set
		close.performClick();
		HostDriver.settle();
		assertTrue(!d.isShowing() && a.status.getText().equals("ad dismissed"));

		tap("Pause ad");
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && a.status.getText().equals("ad shown"));
		// Showing the pause ad requests the screen ad.
		Host.request("get_screen_adv", "idkey=example-id");
		tap("Hide ad");
		assertTrue(!d.isShowing() && a.status.getText().equals("ad dismissed"));

		tap("Sprite ad");
		SsjjDynamicView sprite = find(a.getWindow().getDecorView(), SsjjDynamicView.class);
		DynamicView dv = (DynamicView) sprite.getChildAt(0);
		// The sprite is drawn onto an offscreen bitmap of its own size. Settling between frames
		// over 1.5 s lets its entry animation play out.
		Canvas c = new Canvas(Bitmap.createBitmap(sprite.getWidth(), sprite.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = SystemClock.uptimeMillis(); SystemClock.uptimeMillis() - t < 1500; HostDriver.settle()) {
			sprite.draw(c); // the screen's frames: the sprite comes in
		}
		touch(sprite, spot(dv, 1)); // the middle of the sprite opens the ad page
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		assertEquals("http://ads.example/game.php?id=2132", shadowOf(page).getLastLoadedUrl());
		// Sprite 0 is the close sprite; touching it removes the sprite view from its parent.
		touch(sprite, spot(dv, 0)); // its close sprite, shown now
		assertNull(sprite.getParent());
	}

	/** The middle of where the sprite with this index lies in the view. */
	static float[] spot(DynamicView v, int index) {
		// The bounds start past any pixel, so the first hit replaces them. x1 stays -1 when
		// nothing hits.
		float x0 = 1e9f, y0 = 1e9f, x1 = -1, y1 = -1;
		// Sampling every second pixel quarters the work; a sprite thinner than 2 px could be
		// missed.
		for (int x = 0; x < v.getWidth(); x += 2) {
			for (int y = 0; y < v.getHeight(); y += 2) {
				if (v.checkInSprite(x, y) == index) {
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		assertTrue("sprite " + index + " not on screen", x1 >= 0);
		// For example, hits spanning (10,20) to (30,40) give the middle (20,30).
		return new float[] { (x0 + x1) / 2, (y0 + y1) / 2 };
	}

	static void touch(View v, float[] at) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms later at the same point make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		HostDriver.settle();
	}

	@Test
	public void offerWallDownloadsAnAppThroughItsServiceThenAsksToInstallIt() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// The activity asked for SsjjAdService. Building the service from that intent and calling
		// startCommand runs it, because Robolectric does not.
		Intent started = shadowOf(app).getNextStartedService(); // what the system does with startService
		assertEquals(SsjjAdService.class.getName(), started.getComponent().getClassName());
		ServiceController<SsjjAdService> service = Robolectric.buildService(SsjjAdService.class, started).create().startCommand(0, 1);

		tap("Offer wall");
		Dialog wall = ShadowDialog.getLatestDialog();
		WebView web = find(wall.getWindow().getDecorView(), WebView.class);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("http://offers.example/wall/welcome/index?idKey=example-id&appKey=example-app&"));
		// Loads the wall page over the network and finds the first apk link in its markup.
		Matcher apk = Pattern.compile("href='(http://offers.example/apk/[^']+)'").matcher(new String(new URL(page).openStream().readAllBytes(), "UTF-8"));
		assertTrue(apk.find());
		// The href is HTML-escaped, so each "&amp;" is turned back into "&" before the download.
		String url = apk.group(1).replace("&amp;", "&");
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0); // the user taps it

		// The tap queued a new intent for the service, which is delivered here as start id 2.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(201));
		Intent install = null;
		// Polls for up to 20 s until the service asks to install the downloaded file.
		for (long t = System.currentTimeMillis(); install == null && System.currentTimeMillis() - t < 20000; HostDriver.settle()) {
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("StarFarm"));
		// The download is reported with stat=1 for game 101; the listener then shows 50 points
		// awarded.
		Host.request("dcs.offers.example/service/wall/d.php", "gid=101", "cid=example-id", "stat=1");
		HostDriver.settle();
		assertTrue(a.status.getText().toString(), a.status.getText().toString().endsWith("(+50)"));
		// the system tells of the app's install; no launcher activity of it is known
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starfarm")));
		HostDriver.settle();
		// After the install broadcast, the same game is reported with stat=2.
		Host.request("dcs.offers.example/service/wall/d.php", "gid=101", "stat=2");

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "welvaren://close"); // the page's Close link
		// The close link dismisses the wall dialog.
		assertTrue(!wall.isShowing());
	}

	@Test
	public void theOfferWallStartsWithTheApplicationContext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// init with the Application context alone is enough to start the ad service.
		SsjjOffersManager.init(app, "example-id", "example-app");
		assertEquals(SsjjAdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pointsAreQueriedAwardedAndSpentAtTheServer() throws Exception {
		start();
		tap("Query points");
		// Reads the current balance N out of "points: N".
		int have = Integer.parseInt(a.status.getText().toString().replace("points: ", ""));
		tap("Award 10 points");
		assertEquals("points: " + (have + 10), a.status.getText());
		Host.request("set_wall_score.php", "delta_point=10", "idKey=example-id");
		// Spends 30 while the balance allows it, then expects one more spend to fail with error 4
		// and leave the balance unchanged. For example, with have = 45 the balance goes 55 to 25,
		// the next spend fails, and the query shows 25.
		while (have + 10 >= 30) {
			tap("Spend 30 points");
			assertEquals("points: " + (have + 10 - 30), a.status.getText());
			have -= 30;
		}
		tap("Spend 30 points");
		assertEquals("error 4: 积分不足", a.status.getText());
		tap("Query points");
		assertEquals("points: " + (have + 10), a.status.getText());
	}
}
