/*
 * Exercises the ad view and its loader under Robolectric. One path signs and fetches a
 * pause-screen list through the host and waits until an image makes the view visible. The other
 * path hands a banner loader a list directly, through the JSON listener the loader captured. The
 * tests cover the request signature, the click-counter link each Ration carries, the expiry in
 * milliseconds, the animation chosen when flipping, click counting, a missing image, a null list,
 * and the rotation timer being dropped when the view leaves the window and recreated when it
 * returns.
 */
package com.ixvator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ViewFlipper;

import com.belreza.an.en4399.Host;
import com.ixvator.net.AdsUtil;
import com.ixvator.vo.Ration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HostDriver;

@RunWith(RobolectricTestRunner.class)
public class SsjjAdsViewTest {

	/** A pause-screen ad view of keys "rule-id"/"rule-app", once its first image is in. */
	static SsjjAdsView shown() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SsjjAdsManager.init(a, "rule-id", "rule-app");
		SsjjAdsView v = new SsjjAdsView(a);
		v.setSsjjAdsLoader(new SsjjAdsLoader(a, SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN));
		a.setContentView(v);
		v.show();
		// Polls for up to 10 s of wall time, letting HostDriver.settle run pending work, because
		// the view turns VISIBLE only after its list and an image have arrived. On timeout the
		// view is returned as it is.
		for (long t = System.currentTimeMillis(); v.getVisibility() != View.VISIBLE && System.currentTimeMillis() - t < 10000;) {
			HostDriver.settle();
		}
		return v;
	}

	@Test
	public void adListIsSignedAsTheServerChecksAndEachAdLinksThroughTheClickCounter() throws Exception {
		SsjjAdsView v = shown();
		String req = Host.request("get_screen_adv", "idkey=rule-id");
		// The expected sign is the lowercase MD5 of the id key, the app key, the request's own
		// time value and a constant suffix, in that order; find pulls the time digits out of the
		// logged request.
		assertEquals("sign=" + AdsUtil.md5("rule-id" + "rule-app" + find(req, "time=(\\d+)") + "123").toLowerCase(), find(req, "sign=\\w+"));

		// Each flipper child carries its Ration as its view tag, so the current child yields the
		// ad on screen.
		Ration r = (Ration) ((ViewFlipper) v.getChildAt(0)).getCurrentView().getTag();
		assertEquals("http://stats.adserver.example/c.php?aid=" + r.aid + "&cid=" + r.cid + "&url=http://ads.example/game.php?id=" + r.aid, r.link);
		assertEquals(3600 * 1000, r.expireTimeout); // remainTime is in seconds
		Host.request("stats.adserver.example/s.php", "-" + r.aid + "}");
	}

	/**
	 * Returns the last capturing group of the first match, or the whole match when the pattern has
	 * no group. For example, "time=(\\d+)" gives only the digits, while "sign=\\w+" gives
	 * "sign=…". With no match, group throws IllegalStateException.
	 */
	static String find(String s, String re) {
		Matcher m = Pattern.compile(re).matcher(s);
		m.find();
		return m.group(m.groupCount());
	}

	@Test
	public void flipsWithTheAnimationTypeAsked() throws Exception {
		SsjjAdsView v = shown();
		v.setAdsAnimType(SSjjAdsAnimation.ANIM_TYPE_DIM);
		v.showNext();
		// showNext is checked against the in-animation at index 0 of the list for the chosen type,
		// and showPrevious against index 1. assertSame demands the very instance, not an equal
		// copy.
		assertSame(SSjjAdsAnimation.getInstance().getAnimList()[0].get(SSjjAdsAnimation.ANIM_TYPE_DIM).inAnim,
				((ViewFlipper) v.getChildAt(0)).getInAnimation());
		v.setAdsAnimType(SSjjAdsAnimation.ANIM_TYPE_ZOOM);
		v.showPrevious();
		assertSame(SSjjAdsAnimation.getInstance().getAnimList()[1].get(SSjjAdsAnimation.ANIM_TYPE_ZOOM).inAnim,
				((ViewFlipper) v.getChildAt(0)).getInAnimation());
	}

	@Test
	public void anAdTargetKeepsItsOwnQuery() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// parseGameJson is private, so it is reached by reflection. The JSON has unquoted keys and
		// single quotes, which org.json's lenient tokenizer accepts.
		Method parse = SsjjAdsLoader.class.getDeclaredMethod("parseGameJson", JSONObject.class);
		parse.setAccessible(true);
		Ration r = (Ration) parse.invoke(new SsjjAdsLoader(a, SsjjAdsManager.ADS_TYPE_BANNER), new JSONObject("{aid:'5',cid:'11',title:'t',img_url:'i',"
				+ "url:'http://ads.example/game.php?id=5&ch=2',dcs_domain:'d',img_modified_time:'1',remainTime:60}"));
		// getQueryParameter decodes the url parameter, so the target's own &ch=2 survives only if
		// the link encoded it. Unencoded, it would split off as a separate parameter and leave url
		// as ...?id=5.
		assertEquals("http://ads.example/game.php?id=5&ch=2", Uri.parse(r.link).getQueryParameter("url"));
	}

	@Test
	public void countsAClickOnAnAdNotYetShown() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Ration r = ad("4242", "none");
		// The ad has never been displayed; countClickedAds is called on a bare loader with no view
		// at all.
		new SsjjAdsLoader(a, SsjjAdsManager.ADS_TYPE_BANNER).countClickedAds(r);
		Host.request("stats.adserver.example/c.php", "aid=4242");
	}

	/** A loader that fetches no list: the test hands the view its list. */
	static class Handed extends SsjjAdsLoader {
		/**
		 * Holds the listener the view registers, so the test can call complete with any list, null
		 * included.
		 */
		OnLoadJsonDataListener json;

		Handed(Activity a) {
			super(a, SsjjAdsManager.ADS_TYPE_BANNER);
		}

		@Override
		protected void setOnLoadJsonDataListener(OnLoadJsonDataListener l) {
			json = l;
		}

		/**
		 * Left empty so no fetch starts; a list arrives only through json.
		 */
		@Override
		protected void loadJsonAndAds() {
		}
	}

	/**
	 * Builds a Ration with the click-counter link for cid 11, an image URL ending in img, and the
	 * current time as its modification time. localName is set last, since getLocalName receives
	 * the filled-in Ration.
	 */
	static Ration ad(String aid, String img) {
		Ration r = new Ration();
		r.aid = aid;
		r.cid = "11";
		r.link = "http://stats.adserver.example/c.php?aid=" + aid + "&cid=11&url=http://ads.example/game.php?id=" + aid;
		r.imageLink = "http://adserver.example/img/" + img;
		r.imgModifiedTime = "" + System.currentTimeMillis();
		r.localName = Ration.getLocalName(r);
		return r;
	}

	/** A banner ad view on a screen, with its loader and a listener that counts failures into failed[0]. */
	static SsjjAdsView handed(Activity a, Handed l, final int[] failed) {
		SsjjAdsManager.init(a, "rule-id", "rule-app");
		SsjjAdsView v = new SsjjAdsView(a);
		v.setSsjjAdsLoader(l);
		// A null failed array leaves the view with no listener, which is the case
		// aNullListWithNoListenerShowsNothing needs.
		if (failed != null) {
			v.setOnSsjjAdsListener(new OnSsjjAdsListener() {
				public void onShow() {
				}

				public void onDismiss() {
				}

				public void onShowFailed() {
					failed[0]++;
				}
			});
		}
		a.setContentView(v);
		v.show();
		return v;
	}

	/**
	 * The same 10 s wall-clock poll as in shown, used for views built by handed.
	 */
	static void settleUntilShown(View v) throws Exception {
		for (long t = System.currentTimeMillis(); v.getVisibility() != View.VISIBLE && System.currentTimeMillis() - t < 10000;) {
			HostDriver.settle();
		}
	}

	@Test
	public void oneMissingImageIsNoFailureWhileAnotherAdShows() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Handed l = new Handed(a);
		int[] failed = { 0 };
		SsjjAdsView v = handed(a, l, failed);
		// 8001 points at an image that does not exist and 8002 at a real banner. The view must
		// become VISIBLE with the second ad and report no failure for the first.
		l.json.complete(Arrays.asList(ad("8001", "none"), ad("8002", "banner2_64x10.png")));
		settleUntilShown(v);
		// One more settle lets a late failure callback for the missing image run before the count
		// is read.
		HostDriver.settle();
		assertEquals(0, failed[0]);
	}

	@Test
	public void aNullListWithNoListenerShowsNothing() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Handed l = new Handed(a);
		SsjjAdsView v = handed(a, l, null);
		// With no listener to notify, a null list must leave the view GONE rather than throw.
		l.json.complete(null);
		assertEquals(View.GONE, v.getVisibility());
	}

	@Test
	public void rotationStopsWhenTheScreenDropsTheViewAndGoesOnWhenItIsBack() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Handed l = new Handed(a);
		SsjjAdsView v = handed(a, l, null);
		l.json.complete(Arrays.asList(ad("8101", "banner1_64x10.png"), ad("8102", "banner2_64x10.png")));
		settleUntilShown(v);
		// mTimer is private; null means rotation has stopped.
		Field timer = SsjjAdsView.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		// Replacing the content view detaches v, which must clear the timer; attaching v again
		// must create a new one.
		a.setContentView(new View(a));
		assertNull(timer.get(v));
		a.setContentView(v);
		assertNotNull(timer.get(v));
	}
}
