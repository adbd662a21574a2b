package com.welvaren.sdk.assistant;

import static com.welvaren.sdk.assistant.Assi.idle;
import static com.welvaren.sdk.assistant.Assi.sprite;
import static com.welvaren.sdk.assistant.Assi.tap;
import static com.welvaren.sdk.assistant.Assi.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.ImageButton;

import com.belreza.an.en4399.Host;
import com.welvaren.net.Welvaren;
import com.welvaren.sdk.base.login.LoginManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The floating assistant's jobs, started as the game starts it: login, then platformStartAssistant. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

	static WindowManager.LayoutParams place() {
		return (WindowManager.LayoutParams) sprite().getRootView().getLayoutParams();
	}

	/** The sprite's alpha once its running fade has ended. */
	static float alpha() {
		Transformation t = new Transformation();
		if (sprite().getAnimation() != null) {
			sprite().getAnimation().getTransformation(Long.MAX_VALUE / 2, t);
		}
		return t.getAlpha();
	}

	static List<ImageButton> openMenu() throws Exception {
		tap(sprite());
		if (Assi.menu().isEmpty()) { // the first tap only closed the greeting
			tap(sprite());
		}
		return Assi.menu();
	}

	@Test
	public void startsAfterLoginWithTheServedConfig() throws Exception {
		Assi.start("alice");
		Host.request("GET api.sdk-vendor.example/plugin/data", "serverId=1001", "oauth_token=" + LoginManager.getInstance().getUserInfo().token);
		assertNotNull(sprite());
	}

	@Test
	public void spriteShowsDragsDocksFadesHidesAndComesBack() throws Exception {
		Host h = Assi.start("bob");
		int w = Config.screenWidth, sw = sprite().getLayoutParams().width;
		assertEquals((int) ((int) (w * 0.9f) * 1.0 / w * (w - sw)), place().x); // property defaultX 0.9
		idle(4000);
		Object am = com.welvaren.sdk.assistant.assi.AssiManager.getInstance();
		for (String f : new String[]{"isNeedShowSayHello","mTimeForHideThread","isStartTimeForHide","mSayHelloCtrl","mTimeForAlphaThread","isStartTimeForAlpha","isSpriteAniming"}) System.out.println("DBG " + f + "=" + org.robolectric.util.ReflectionHelpers.getField(am, f));
		System.out.println("DBG anim=" + sprite().getAnimation() + " panels=" + Assi.panels());
		assertEquals(0.4f, alpha(), 0.01f); // hidenAlpha, a while after the last dialog

		View root = sprite().getRootView();
		touch(root, MotionEvent.ACTION_DOWN, 25, 25);
		touch(root, MotionEvent.ACTION_MOVE, 25 - place().x + 10, 60);
		touch(root, MotionEvent.ACTION_MOVE, 25 - place().x + 10, 60);
		touch(root, MotionEvent.ACTION_UP, 25 - place().x + 10, 60);
		assertEquals(1f, alpha(), 0.01f);
		int y = place().y;
		idle(4500);
		assertEquals(0, place().x); // docked to the left side
		assertEquals(0, sprite().getTag());

		touch(root, MotionEvent.ACTION_DOWN, 25, 25); // long press
		idle(2000);
		touch(root, MotionEvent.ACTION_UP, 25, 25);
		assertNull(sprite());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("摇一摇"));
		Assi.accelerate(15f, 3f, 9.8f);
		idle(1000);
		assertNotNull(sprite());

		Welvaren.getInstance().invokePlugin(h.activity, 1, "exitApp", null);
		h.type("platformStartAssistant 1001"); // the next start keeps the place
		assertEquals(10, place().x);
		assertEquals(y, place().y);
	}

	@Test
	public void menuHasAButtonPerItemAndRunsIt() throws Exception {
		Assi.start("carol");
		List<ImageButton> menu = openMenu();
		assertEquals(9, menu.size()); // the 10 served items but the ads
		for (ImageButton b : menu) {
			assertNotNull(b.getDrawable());
		}
		tap(menu.get(7)); // 3004: the game's site, without parameters
		assertTrue(Assi.menu().isEmpty());
		android.webkit.WebView wv = Assi.find(Assi.dialogWith(android.webkit.WebView.class).getWindow().getDecorView(), android.webkit.WebView.class).get(0);
		assertEquals("http://a.gameportal.example/", org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
	}
}
