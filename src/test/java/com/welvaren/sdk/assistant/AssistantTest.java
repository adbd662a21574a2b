/*
 * End-to-end tests of the floating assistant. Each test logs a Host in and types
 * platformStartAssistant with an area id, letting the served config drive the sprite and the menu,
 * and reaches the UI through the Assi helpers. The tests cover placement, dragging, docking and
 * fading, each menu item with the page, dialog, download or intent it opens, host commands,
 * lifecycle calls and sharing. Network effects are read by counting lines in a request log that
 * grows across the run, so tests compare counts taken before and after an action.
 */
package com.welvaren.sdk.assistant;

import static com.welvaren.sdk.assistant.Assi.idle;
import static com.welvaren.sdk.assistant.Assi.sprite;
import static com.welvaren.sdk.assistant.Assi.tap;
import static com.welvaren.sdk.assistant.Assi.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Vibrator;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belreza.an.en4399.Host;
import com.belreza.an.en4399.wxapi.WXEntryActivity;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.SdkActivity;
import com.welvaren.sdk.assistant.assi.MenuCtrl;
import com.welvaren.sdk.assistant.ctrl.ShareCtrl;
import com.welvaren.sdk.assistant.ctrl.SocietyCtrl;
import com.welvaren.sdk.assistant.ui.BadgeView;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.assistant.entity.DataImg;
import com.welvaren.sdk.assistant.ui.ProgressWebView;
import com.welvaren.sdk.assistant.ui.RingProgress;
import com.welvaren.sdk.assistant.ui.SimplePagerAdapter;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.utils.CyptoUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.HostDriver;

/** The floating assistant's jobs, started as the game starts it: login, then platformStartAssistant. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

	/**
	 * The window layout params of the sprite's root view; their x and y are the sprite's place on
	 * screen.
	 */
	static WindowManager.LayoutParams place() {
		return (WindowManager.LayoutParams) sprite().getRootView().getLayoutParams();
	}

	/** The sprite's alpha once its running fade has ended. */
	static float alpha() {
		// A fresh Transformation has alpha 1, which is returned when no animation runs.
		Transformation t = new Transformation();
		if (sprite().getAnimation() != null) {
			// Sampling far past the end gives the animation's final alpha; the time is halved so
			// that subtracting the start time stays within range.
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
		// defaultX scales the width, truncates, and maps the result into 0..w-sw. For example, w
		// 1080 and sw 100 give (int)972, 972/1080 = 0.9, and 0.9 * 980 = 882.
		assertEquals((int) ((int) (w * 0.9f) * 1.0 / w * (w - sw)), place().x); // property defaultX 0.9
		idle(4000);
		assertEquals(0.4f, alpha(), 0.01f); // hidenAlpha, a while after the last dialog

		View root = sprite().getRootView();
		// Touches are in root-view coordinates, while the window sits at place().x. Moving the
		// finger from 25 by 10 - place().x therefore shifts the window to exactly x 10.
		int toX = 25 - place().x + 10, toY = 25 + 40; // drag to x 10, 40 px down
		touch(root, MotionEvent.ACTION_DOWN, 25, 25);
		touch(root, MotionEvent.ACTION_MOVE, toX, toY);
		touch(root, MotionEvent.ACTION_MOVE, toX, toY);
		touch(root, MotionEvent.ACTION_UP, toX, toY);
		assertEquals(10, place().x);
		assertEquals(1f, alpha(), 0.01f);
		int y = place().y;
		// After 4.5 s without touches the sprite at x 10 snaps to the left edge, and its tag is
		// expected to be 0.
		idle(4500);
		assertEquals(0, place().x); // docked to the left side
		assertEquals(0, sprite().getTag());

		// A 2 s press followed by release hides the sprite and shows the hint toast. The
		// acceleration below, 15 along x and 3 along y on top of gravity, brings it back.
		touch(root, MotionEvent.ACTION_DOWN, 25, 25); // long press
		idle(2000);
		touch(root, MotionEvent.ACTION_UP, 25, 25);
		assertNull(sprite());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("摇一摇"));
		Assi.accelerate(15f, 3f, 9.8f);
		idle(1000);
		assertNotNull(sprite());

		// After exitApp and a new start, the place is the one the drag left, x 10 and the y
		// recorded then, not the docked x 0.
		Welvaren.getInstance().invokePlugin(h.activity, 1, "exitApp", null);
		h.type("platformStartAssistant 1001"); // the next start keeps the place
		assertEquals(10, place().x);
		assertEquals(y, place().y);
	}

	@Test
	public void pressStopsTheFling() throws Exception {
		Assi.start("bea");
		View root = sprite().getRootView();
		touch(root, MotionEvent.ACTION_DOWN, 25, 25);
		// The 20 ms pause between the two moves gives the release a downward velocity, which
		// starts a fling. The immediate press must freeze it, so two reads taken 200 ms apart
		// match.
		touch(root, MotionEvent.ACTION_MOVE, 25, 45);
		Thread.sleep(20);
		touch(root, MotionEvent.ACTION_MOVE, 25, 145);
		touch(root, MotionEvent.ACTION_UP, 25, 145); // flung down
		touch(root, MotionEvent.ACTION_DOWN, 25, 145); // and caught at once
		Thread.sleep(50);
		int y = place().y;
		Thread.sleep(200);
		assertEquals(y, place().y);
		idle(100); // the window's layout pass runs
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
		// Running an item closes the menu before its page loads.
		assertEquals("http://a.gameportal.example/", shadowOf(WebCtrl.mWebView).getLastLoadedUrl());
	}

	@Test
	public void userCentreShowsWithParamsNavigatesAndObeysThePage() throws Exception {
		Assi.start("dave");
		tap(openMenu().get(0)); // 3001: the user centre
		ProgressWebView wv = WebCtrl.mWebView;
		Dialog d = Assi.dialogWith(ProgressWebView.class);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://a.sdk-vendor.example/ucenter?"));
		assertTrue(url, url.contains("oauth_token=" + LoginManager.getInstance().getUserInfo().token) && url.contains("serverId=1001"));
		assertEquals("WelvaRen-Sdk-WebView", wv.getSettings().getUserAgentString());
		WebViewClient page = shadowOf(wv).getWebViewClient();

		// The page dialog's controls have ids 1 back, 3 refresh and 4 home; a later test closes it
		// through id 5.
		tap(d.findViewById(3)); // refresh
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		page.onPageFinished(wv, url);
		tap(d.findViewById(4)); // home
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Ordinary links on the page load into the same WebView.
		page.shouldOverrideUrlLoading(wv, "http://a.sdk-vendor.example/ucenter?tab=2"); // a link on the page
		assertEquals("http://a.sdk-vendor.example/ucenter?tab=2", shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).setCanGoBack(true);
		tap(d.findViewById(1)); // back
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		page.shouldOverrideUrlLoading(wv, "welvaren://back");
		assertEquals(2, shadowOf(wv).getGoBackInvocations());

		page.shouldOverrideUrlLoading(wv, "welvaren://logout"); // asks first; Cancel keeps the user
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Logging out quits the game. Log out?", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertNotNull(LoginManager.getInstance().getUserInfo());
		shadowOf(wv).setCanGoBack(false); // on its first page, close closes
		page.shouldOverrideUrlLoading(wv, "welvaren://close");
		HostDriver.settle();
		assertFalse(d.isShowing());
		// Closing also clears the static WebCtrl.mWebView.
		assertNull(WebCtrl.mWebView);
	}

	@Test
	public void noticePopsUpByItsCountAndFromTheMenu() throws Exception {
		Host h = Assi.start("erin");
		ProgressWebView wv = WebCtrl.mWebView; // the notice loads before it pops up
		String url = "http://a.sdk-vendor.example/notice?id=1";
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		assertNull(Assi.dialogWith(ProgressWebView.class));
		// The shadow WebView loads nothing, so the test reports the finished page itself, and only
		// then does the notice dialog show.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		HostDriver.settle();
		Dialog notice = Assi.dialogWith(ProgressWebView.class);
		tap(notice.findViewById(WebCtrl.DLG_ID_BTN_CLOSE));
		assertFalse(notice.isShowing());

		Welvaren.getInstance().invokePlugin(h.activity, 1, "exitApp", null);
		h.type("platformStartAssistant 1001"); // showCount 1: shown once only
		assertNull(WebCtrl.mWebView);
		tap(openMenu().get(1));
		// Opened from the menu, the notice URL gets extra parameters appended after an &.
		assertTrue(shadowOf(WebCtrl.mWebView).getLastLoadedUrl().startsWith(url + "&"));
		assertTrue(Assi.dialogWith(ProgressWebView.class).isShowing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void galleryDownloadsEachImageWithItsRingAndCachesIt() throws Exception {
		Assi.start("frank");
		String pic1 = "http://cdn.example/assistant/pic1_480x320.png";
		// The cache file is named by the MD5 of the image URL with a .jpg suffix, under the image
		// cache path.
		File cached = new File(SsjjNet.getImageCachePath() + CyptoUtil.md5(pic1) + ".jpg");
		// Counted before the gallery opens so the later checks compare relative numbers.
		long asked = requests("pic1_480x320");
		// performClick without settle leaves the download pending, so the ring can be seen while
		// it runs; the settle below completes it.
		openMenu().get(4).performClick(); // 2002: pictures
		ViewPager vp = Assi.find(Assi.dialogWith(ViewPager.class).getWindow().getDecorView(), ViewPager.class).get(0);
		View page = ((SimplePagerAdapter) vp.getAdapter()).getViewByPosition(0);
		RingProgress ring = Assi.find(page, RingProgress.class).get(0);
		assertEquals(View.VISIBLE, ring.getVisibility()); // downloading
		HostDriver.settle();
		assertEquals(100, (int) ReflectionHelpers.getField(ring, "mProgress"));
		assertEquals(View.GONE, ring.getVisibility());
		ImageView iv = Assi.find(page, ImageView.class).get(0);
		assertEquals(480, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		assertEquals(asked + 1, requests("pic1_480x320"));
		// Menu entry 4 of the config holds the image list; its size and MD5 are what the cached
		// file must match.
		DataImg img = ((List<DataImg>) PluginManager.getInstance().getConfigAll().menu.get(4).eventData).get(0);
		assertEquals(img.imageSize, cached.length()); // cached as served
		assertEquals(img.imageMd5, CyptoUtil.md5sum(cached.getPath()));
		byte[] b = Files.readAllBytes(cached.toPath());
		vp.setCurrentItem(1);
		HostDriver.settle();
		Host.request("GET cdn.example/assistant/pic2_480x320.png");

		Assi.dialogWith(ViewPager.class).dismiss();
		b[100]++; // same size, other bytes: downloaded again
		// Changing byte 100 keeps imageSize equal, so only the MD5 check can notice; reopening
		// must fetch again, giving asked + 2.
		Files.write(cached.toPath(), b);
		tap(openMenu().get(4));
		assertEquals(asked + 2, requests("pic1_480x320"));
		Assi.dialogWith(ViewPager.class).dismiss();
		tap(openMenu().get(4)); // checked and taken from the cache
		assertEquals(asked + 2, requests("pic1_480x320"));
	}

	@Test
	public void payItemOpensThePayDialogWithItsMoney() throws Exception {
		Assi.start("gina");
		tap(openMenu().get(5)); // 3003: top-up, money 30
		// The pay dialog's class is looked up by name with Class.forName.
		assertNotNull(Assi.dialogWith(Class.forName("com.welvaren.sdk.pay.PayDialogFrameLayout").asSubclass(View.class)));
		// payTrade is a private field of Welvaren; its money must be the item's 30.
		assertEquals("30", ReflectionHelpers.<WelvarenTradeInfo>getField(Welvaren.getInstance(), "payTrade").money);
	}

	@Test
	public void closeItemConfirmsOrGuidesThenHides() throws Exception {
		Host h = Assi.start("hank");
		tap(openMenu().get(8)); // 4001: hide
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hide the assistant?", shadowOf(ask).getTitle().toString());
		tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(sprite());

		Welvaren.getInstance().invokePlugin(h.activity, 1, "exitApp", null);
		h.type("platformStartAssistant 1002"); // an area that hides by flipping
		tap(openMenu().get(8));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Flip the phone to show/hide!", shadowOf(ask).getTitle().toString());
		// The flip guide shows an image whose background is an AnimationDrawable.
		assertTrue(Assi.find(ask.getWindow().getDecorView(), ImageView.class).stream().anyMatch(v -> v.getBackground() instanceof AnimationDrawable));
		tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(sprite());
		Assi.accelerate(0, 0, 9.8f); // face up, face down, face up again: shows
		Assi.accelerate(0, 0, -9.8f);
		Assi.accelerate(0, 0, 9.8f);
		HostDriver.settle();
		assertNotNull(sprite());
	}

	@Test
	public void societyWithoutGameBoxShowsItsPage() throws Exception {
		Assi.start("jane");
		tap(openMenu().get(6)); // 5001: the game's society
		String url = shadowOf(WebCtrl.mWebView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://a.sdk-vendor.example/society?") && url.contains("oauth_token="));
		assertTrue(Assi.dialogWith(ProgressWebView.class).isShowing());
	}

	@Test
	public void societyWithTheGameBoxAsksAGuestToBind() throws Exception {
		Host h = Assi.host();
		// Everything before ".action." in ACTION_FORUMS is taken as the package name; for example,
		// a.b.action.X gives a.b.
		String pkg = SocietyCtrl.ACTION_FORUMS.substring(0, SocietyCtrl.ACTION_FORUMS.indexOf(".action.")); // the action's owner
		ComponentName box = new ComponentName(pkg, pkg + ".Forums"); // the game box is installed
		shadowOf(h.activity.getPackageManager()).addActivityIfNotPresent(box);
		// The activity and its intent filter make ACTION_FORUMS resolvable on the device.
		shadowOf(h.activity.getPackageManager()).addIntentFilterForActivity(box, new IntentFilter(SocietyCtrl.ACTION_FORUMS));
		h.type("platformLogin");
		Assi.account(null); // plays as a guest
		Assi.open(h, "1001");
		tap(openMenu().get(6));
		assertNull(Assi.dialogWith(ProgressWebView.class)); // no page
		Assi.account("olga"); // the bind request: the account service signs in a named account
		LoginManager.UserInfo bound = LoginManager.getInstance().getUserInfo();
		// After binding, the plugin's user carries the bound account's token and uid.
		assertEquals(bound.token, PluginManager.getInstance().getUser().access_token);
		assertEquals(bound.uid, PluginManager.getInstance().getUser().suid);
		assertEquals(View.GONE, Assi.find(sprite().getRootView(), BadgeView.class).get(0).getVisibility()); // no longer a guest
		List<ImageButton> menu = openMenu();
		// The user centre button's badge sits under the same parent as the button.
		assertEquals(View.GONE, Assi.find((View) menu.get(0).getParent(), BadgeView.class).get(0).getVisibility());
		tap(menu.get(6));
		Intent forum = shadowOf(h.activity.getApplication()).getNextStartedActivity();
		assertEquals(SocietyCtrl.ACTION_FORUMS, forum.getAction()); // now the game box's forum opens
	}

	@Test
	public void guestWithoutPhoneGetsTheBindBadgeThenThePage() throws Exception {
		Host h = Assi.host();
		h.type("platformLogin");
		Assi.account(null);
		Assi.open(h, "1001");
		ProgressWebView notice = WebCtrl.mWebView; // the notice is seen first
		// The notice is finished and closed first, and only then is the sprite's badge checked.
		shadowOf(notice).getWebViewClient().onPageFinished(notice, shadowOf(notice).getLastLoadedUrl());
		tap(Assi.dialogWith(ProgressWebView.class).findViewById(WebCtrl.DLG_ID_BTN_CLOSE));
		assertEquals(View.VISIBLE, Assi.find(sprite().getRootView(), BadgeView.class).get(0).getVisibility());
		BadgeView user = Assi.find((View) openMenu().get(0).getParent(), BadgeView.class).get(0); // 3001, the user centre
		assertEquals(View.VISIBLE, user.getVisibility());
		// TEXT_TEMP_USER is the badge text that marks a guest.
		assertEquals(MenuCtrl.TEXT_TEMP_USER, user.getText().toString());

		Welvaren.getInstance().invokePlugin(h.activity, 1, "exitApp", null);
		h.type("platformStartAssistant 1001"); // the next start opens the user centre to bind
		ProgressWebView wv = WebCtrl.mWebView;
		String url = shadowOf(wv).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://a.sdk-vendor.example/ucenter?") && url.contains("oauth_token="));
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		assertTrue(Assi.dialogWith(ProgressWebView.class).isShowing());
		tap(Assi.dialogWith(ProgressWebView.class).findViewById(5)); // closed
		Welvaren.getInstance().invokePlugin(h.activity, 1, "exitApp", null);
		h.type("platformStartAssistant 1001"); // and only then
		// With the user centre closed once, this third start opens no page at all.
		assertNull(WebCtrl.mWebView);
	}

	@Test
	public void shareLinkGoesToFacebookGooglePlusWeChatAndMore() throws Exception {
		Host h = Assi.start("kate");
		// WeChat is installed on this device
		shadowOf(h.activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"));
		tap(openMenu().get(3)); // 1001: share the game
		shareTo(0); // Facebook: sign in, then post the feed
		AlertDialog fb = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(fb).getView()).setText("Kate");
		tap(fb.getButton(AlertDialog.BUTTON_POSITIVE));
		tap(Assi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(0)); // Share
		Host.request("POST graph.facebook.example/me/feed", "name=Come and play", "link=http://a.sdk-vendor.example/?client_id=YOUR_CLIENT_ID");

		Welvaren.getInstance().invokePlugin(h.activity, 1, "shareGame", null); // the game's share button
		shareTo(1); // Google+: no Play services here
		assertEquals("Share failed!", ShadowToast.getTextOfLatestToast());

		for (int wx = 2; wx <= 3; wx++) { // WeChat friends, moments: the answer comes back through WXEntryActivity
			tap(openMenu().get(3));
			shareTo(wx);
			Intent toWx = shadowOf(h.activity).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), toWx.getComponent().getClassName());
			// Starting WXEntryActivity with the sent intent lets it handle the reply and finish at
			// once.
			assertTrue(Robolectric.buildActivity(WXEntryActivity.class, toWx).setup().get().isFinishing());
			assertEquals("Shared", ShadowToast.getTextOfLatestToast());
			assertTrue(ReflectionHelpers.<Map<?, ?>>getStaticField(ShareCtrl.class, "mCallbackTimerList").isEmpty()); // no timeout report
		}

		tap(openMenu().get(3));
		shareTo(4); // More: the system chooser, with the signed link
		// The chooser intent wraps the actual SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(h.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		String link = text.substring(text.indexOf("http://"));
		assertTrue(link, link.contains("&comeFrom=9") && link.contains("&token="));
		// The signed link is fetched over the network, and its page must report that it checks
		// out.
		assertTrue(new String(new URL(link).openStream().readAllBytes(), "UTF-8").contains("Shared link checks out"));
	}

	/**
	 * Taps the button whose tag equals idx in the shown dialog that holds buttons, and returns
	 * without tapping if none matches. equals on the boxed index accepts a null tag and matches
	 * only Integer tags.
	 */
	static void shareTo(int idx) throws Exception {
		for (Button b : Assi.find(Assi.dialogWith(Button.class).getWindow().getDecorView(), Button.class)) {
			if (Integer.valueOf(idx).equals(b.getTag())) {
				tap(b);
				return;
			}
		}
	}

	@Test
	public void hostCommandsHideShowDirectAndExit() throws Exception {
		Host h = Assi.start("liam");
		Welvaren w = Welvaren.getInstance();
		w.invokePlugin(h.activity, 1, "hide", null);
		HostDriver.settle();
		assertNull(sprite());
		// setShowDirect makes the next start show the sprite from the config already held, so the
		// request count must not change.
		w.invokePlugin(h.activity, 1, "setShowDirect", null);
		long fetched = requests("/plugin/data");
		h.type("platformStartAssistant 1001"); // shown at once from the config it has
		assertNotNull(sprite());
		assertEquals(fetched, requests("/plugin/data"));
		w.invokePlugin(h.activity, 1, "exitApp", null);
		HostDriver.settle();
		assertNull(sprite());
		h.type("platformStartAssistant 1001"); // the config was dropped: fetched again
		assertNotNull(sprite());
		assertEquals(fetched + 1, requests("/plugin/data"));
	}

	@Test
	public void pagePicksAFileThroughSdkActivity() throws Exception {
		Host h = Assi.start("mona");
		tap(openMenu().get(0));
		ProgressWebView wv = WebCtrl.mWebView;
		// A one-element array lets the lambda store the picked URIs.
		Uri[][] picked = { null };
		shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> picked[0] = uris, null); // <input type=file>
		Intent open = shadowOf(h.activity).getNextStartedActivity();
		// The page's file request opens SdkActivity, which asks for content with GET_CONTENT. Its
		// result goes back to the page callback, and SdkActivity then finishes.
		SdkActivity sdk = Robolectric.buildActivity(SdkActivity.class, open).setup().get();
		Intent pick = shadowOf(sdk).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri file = Uri.parse("content://media/external/images/media/7");
		shadowOf(sdk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked[0][0]);
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void lifecycleReachesTheSprite() throws Exception {
		Host h = Assi.start("nick");
		Instrumentation app = InstrumentationRegistry.getInstrumentation();
		idle(4000);
		assertEquals(0.4f, alpha(), 0.01f);
		// Pause and resume reset the fade, taking the idle 0.4 back to 1.
		app.callActivityOnPause(h.activity);
		app.callActivityOnResume(h.activity); // shown afresh
		assertEquals(1f, alpha(), 0.01f);

		// The vibrator's total milliseconds show whether a shake vibrated: 0 while the activity is
		// stopped, 50 once it is back.
		Vibrator vibrator = h.activity.getSystemService(Vibrator.class);
		Welvaren.getInstance().invokePlugin(h.activity, 1, "hide", null);
		idle(1000);
		app.callActivityOnPause(h.activity);
		app.callActivityOnStop(h.activity);
		Assi.accelerate(15f, 3f, 9.8f); // a shake while stopped shows it without vibrating
		idle(1000);
		assertNotNull(sprite());
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		app.callActivityOnRestart(h.activity);
		app.callActivityOnStart(h.activity);
		app.callActivityOnResume(h.activity);
		Welvaren.getInstance().invokePlugin(h.activity, 1, "hide", null);
		idle(1000);
		Assi.accelerate(15f, 3f, 9.8f);
		idle(1000);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());

		tap(openMenu().get(0));
		Dialog web = Assi.dialogWith(ProgressWebView.class);
		app.callActivityOnDestroy(h.activity); // closes the page
		assertFalse(web.isShowing());
		h.type("platformLogOut"); // the assistant leaves with the user
		assertNull(sprite());
		// Logging out also drops the config.
		assertNull(PluginManager.getInstance().getConfigAll());
	}

	/**
	 * Counts the log lines that contain part. The log grows across the run, so callers compare
	 * counts taken before and after an action.
	 */
	static long requests(String part) throws Exception {
		return Files.readAllLines(Paths.get("target/stand-in.log")).stream().filter(l -> l.contains(part)).count();
	}
}
