/*
 * Checks WebCtrl.isShowWhenOpen against notices built from JSON, and checks that the page client's
 * handlers for sms, tel and chat links cope with a device that has none of those apps. notice
 * turns an id, start, update and expiry times in seconds, and showCount into the JSON that
 * DataNotice.parse reads. Earlier showings are recorded by writing key_notice_show_count through
 * Config directly.
 */
package com.welvaren.sdk.assistant.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.entity.DataNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** When the notice pops up at start (its showCount, its time window, a changed notice starting over); the page's buttons and links. */
@RunWith(RobolectricTestRunner.class)
public class WebCtrlTest {
	/**
	 * The notice checks need only the application context, not an activity.
	 */
	final Context ctx = RuntimeEnvironment.getApplication();

	static DataNotice notice(int id, long from, long updated, long until, int count) throws Exception {
		return DataNotice.parse("{\"id\":" + id + ",\"startTime\":" + from + ",\"updateTime\":" + updated + ",\"expiredTime\":" + until
				+ ",\"url\":\"http://a.sdk-vendor.example/notice?id=" + id + "\",\"showCount\":" + count + "}");
	}

	@Test
	public void showsByCountWithinItsTime() throws Exception {
		// Seconds, the unit the notice JSON uses for its times.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(WebCtrl.isShowWhenOpen(ctx, notice(1, 0, 0, 1, -1))); // -1: always, even expired
		assertFalse(WebCtrl.isShowWhenOpen(ctx, notice(1, now - 10, now, now + 10, 0))); // 0: never
		// The start is 60 s ahead of now.
		assertFalse(WebCtrl.isShowWhenOpen(ctx, notice(1, now + 60, now, now + 120, 5))); // not started yet
		assertFalse(WebCtrl.isShowWhenOpen(ctx, notice(1, now - 120, now, now - 60, 5))); // expired

		DataNotice n = notice(2, now - 10, now, now + 100, 2);
		assertTrue(WebCtrl.isShowWhenOpen(ctx, n));
		Config.saveInt(ctx, "key_notice_show_count", 2); // shown twice
		assertFalse(WebCtrl.isShowWhenOpen(ctx, n));
		// Same id, but the update time moves forward by one second, so the stored count of 2 no
		// longer holds it back.
		assertTrue(WebCtrl.isShowWhenOpen(ctx, notice(2, now - 10, now + 1, now + 100, 2))); // updated: counted anew
		Config.saveInt(ctx, "key_notice_show_count", 2);
		// A different id also shows, even though the stored count is 2.
		assertTrue(WebCtrl.isShowWhenOpen(ctx, notice(3, now - 10, now + 1, now + 100, 2))); // another notice
	}

	@Test
	public void linksWithoutTheirAppDoNotCrash() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With this on, startActivity throws ActivityNotFoundException when nothing resolves the
		// intent, so the calls below only pass if the client handles that.
		shadowOf(a.getApplication()).checkActivities(true); // no SMS, phone or QQ app on this device
		WebView v = new WebView(a);
		WebCtrl.SsjjWebViewClient c = new WebCtrl.SsjjWebViewClient();
		c.shouldOverrideUrlLoading(v, "sms:10086");
		c.shouldOverrideUrlLoading(v, "tel:10086");
		// A thread cannot throw into the test, so any error is kept here and checked after join.
		Throwable[] err = new Throwable[1];
		Thread t = new Thread(() -> { // the WebView asks for resources on its own thread
			try {
				c.shouldInterceptRequest(v, "mqqwpa://im/chat?uin=1");
			} catch (Throwable e) {
				err[0] = e;
			}
		});
		t.start();
		t.join();
		assertNull(err[0]);
		// Runs the work queued on the main looper, such as a toast from the other thread, before
		// the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast the client shows when the chat app for this link is missing.
		assertEquals("请先安装 手机QQ客户端", ShadowToast.getTextOfLatestToast());
	}
}
