/*
 * Each test builds one assistant view or controller the way the assistant builds it, inside a
 * fresh Robolectric activity, and checks it at an edge: bad input, a repeated call, a cancelled
 * gesture or removal from the window. setUp runs before every test and initialises Config with
 * that activity before any part is built. Checks that depend on time step the clock through idle,
 * which hands off to Assi.idle.
 */
package com.welvaren.sdk.assistant.assi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.DataProperty;
import com.welvaren.sdk.assistant.ui.FloatView;
import com.welvaren.sdk.assistant.ui.ProgressWebView;
import com.welvaren.sdk.assistant.ui.PullLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

/** The assistant's views and drawables, each built as the assistant builds it. */
@RunWith(RobolectricTestRunner.class)
public class AssiPartsTest {
	/**
	 * Replaced before each test and passed as the context to the parts built here.
	 */
	Activity act;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so later tests can give it
		// a content view.
		act = Robolectric.buildActivity(Activity.class).setup().get();
		Config.init(act);
	}

	@Test
	public void undecodableImageGivesNull() {
		// Robolectric otherwise turns arbitrary bytes into a bitmap; with this off, the decode
		// fails as it would on a device, so the test sees what getDrawableByStream returns on
		// failure.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder
		assertNull(Config.getDrawableByStream(new ByteArrayInputStream("not an image".getBytes())));
	}

	@Test
	public void directionChangeTellsTheOldDirection() {
		// A one-element array lets the anonymous subclass write back the value its callback
		// receives.
		int[] old = { 9 };
		// The subclass fills in only the three hooks that BaseViewCtrl leaves to it, returning a
		// plain view and no self view.
		BaseViewCtrl c = new BaseViewCtrl(act, null) {
			protected View initView() {
				return new View(act);
			}

			protected View getSelfView() {
				return null;
			}

			protected void onDirectionChanged(int o, int dir) {
				old[0] = o;
			}
		};
		c.setDirection(BaseViewCtrl.DIR_LEFT);
		// The second call moves from LEFT to RIGHT, so the callback must be given LEFT as the old
		// direction.
		c.setDirection(BaseViewCtrl.DIR_RIGHT);
		assertEquals(BaseViewCtrl.DIR_LEFT, old[0]);
	}

	@Test
	public void spriteDockedToASideStaysVisibleWhenFlashing() {
		SpriteCtrl s = new SpriteCtrl();
		s.init(act);
		// One controller serves both sides, so the second pass also covers switching sides while
		// flashing.
		for (int side : new int[] { SpriteCtrl.POS_LEFT, SpriteCtrl.POS_RIGHT }) {
			s.setSpritePosType(side);
			s.setFlash(true);
			// A docked, flashing sprite must still have a background drawable, or it would not be
			// visible.
			assertNotNull(s.getSprite().getBackground());
		}
	}

	@Test
	public void setDataWithoutConfig() {
		AssiManager.getInstance().init(act);
		// No config has been given, and the test passes as long as this call returns without
		// throwing.
		AssiManager.getInstance().setData(null);
	}

	@Test
	public void pullLayoutKeepsTheLoadingRowLastAndPassesCancel() {
		PullLayout pl = new PullLayout(act);
		Button content = new Button(act);
		pl.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300)); // as a layout file adds it
		// The added content lands at index 1, behind the layout's own first child, not at index 0.
		assertEquals(1, pl.indexOfChild(content));

		act.setContentView(pl);
		// Measuring at 200 by 400 and laying out gives the content real bounds: full width and 300
		// tall, so the point (50, 50) falls inside it.
		pl.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pl.layout(0, 0, 200, 400);
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertTrue(content.isPressed());
		// The cancel must reach the child so that it clears its pressed state; if the layout kept
		// it, the button would stay pressed.
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 50, 50, 0)); // a parent took the gesture
		assertFalse(content.isPressed());
	}

	@Test
	public void titleBarEmbeddedTwice() {
		ProgressWebView wv = new ProgressWebView(act);
		View bar = new View(act);
		bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48));
		// The test passes if neither the second embed of the same bar nor clearWebview throws.
		wv.setEmbeddedTitleBar(bar);
		wv.setEmbeddedTitleBar(bar);
		wv.clearWebview();
	}

	@Test
	public void floatViewStopsFlashingOnceRemoved() throws Exception {
		// An empty menu and a default property are enough to construct the float view.
		ConfigAll config = new ConfigAll();
		config.menu = new ArrayList<>();
		config.dataProperty = new DataProperty();
		FloatView fv = new FloatView(act, config);
		act.setContentView(fv);
		fv.mTgbIcon.performClick(); // opens the menu, which flashes the icon
		// Lets the open run far enough for the flash task to be scheduled.
		idle(600);
		assertNotNull(ReflectionHelpers.getField(fv, "task"));
		// The background before any flash, kept as the reference the loop compares against.
		Drawable normal = fv.mTgbIcon.getBackground();
		((ViewGroup) fv.getParent()).removeView(fv); // the menu still open
		for (int t = 0; t < 2000; t += 50) { // the first flash would come 1.5 s after the menu opened
			idle(50);
			// Over 2 s, in 50 ms steps, the drawable must stay the very same object, so a flash
			// that still fired after removal would fail assertSame.
			assertSame(normal, fv.mTgbIcon.getBackground());
		}
	}

	static void idle(long ms) throws Exception {
		com.welvaren.sdk.assistant.Assi.idle(ms);
	}
}
