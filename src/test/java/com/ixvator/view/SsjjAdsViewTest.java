package com.ixvator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

import com.belreza.an.en4399.Host;
import com.ixvator.net.AdsUtil;
import com.ixvator.vo.Ration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		for (long t = System.currentTimeMillis(); v.getVisibility() != View.VISIBLE && System.currentTimeMillis() - t < 10000;) {
			HostDriver.settle();
		}
		return v;
	}

	@Test
	public void adListIsSignedAsTheServerChecksAndEachAdLinksThroughTheClickCounter() throws Exception {
		SsjjAdsView v = shown();
		String req = Host.request("get_screen_adv", "idkey=rule-id");
		assertEquals("sign=" + AdsUtil.md5("rule-id" + "rule-app" + find(req, "time=(\\d+)") + "123").toLowerCase(), find(req, "sign=\\w+"));

		Ration r = (Ration) ((ViewFlipper) v.getChildAt(0)).getCurrentView().getTag();
		assertEquals("http://stats.adserver.example/c.php?aid=" + r.aid + "&cid=" + r.cid + "&url=http://ads.example/game.php?id=" + r.aid, r.link);
		assertEquals(3600 * 1000, r.expireTimeout); // remainTime is in seconds
		Host.request("stats.adserver.example/s.php", "-" + r.aid + "}");
	}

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
		assertSame(SSjjAdsAnimation.getInstance().getAnimList()[0].get(SSjjAdsAnimation.ANIM_TYPE_DIM).inAnim,
				((ViewFlipper) v.getChildAt(0)).getInAnimation());
		v.setAdsAnimType(SSjjAdsAnimation.ANIM_TYPE_ZOOM);
		v.showPrevious();
		assertSame(SSjjAdsAnimation.getInstance().getAnimList()[1].get(SSjjAdsAnimation.ANIM_TYPE_ZOOM).inAnim,
				((ViewFlipper) v.getChildAt(0)).getInAnimation());
	}
}
