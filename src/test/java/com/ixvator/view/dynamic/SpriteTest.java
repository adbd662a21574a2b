/*
 * Checks Sprite frame stepping and motion groups on a 10x10 sprite whose walk action has frames 5,
 * 6 and 7. drawSelf advances the motions, so the tests draw onto a throwaway canvas to step them.
 * Step motions log their enter and exit, which shows the order in which a group runs, finishes and
 * hands over to the next group.
 */
package com.ixvator.view.dynamic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

	/** A motion that ends on its first step and logs its enter and exit. */
	static class Step extends Motion {
		final String n;
		final StringBuilder log;

		Step(String n, StringBuilder log) {
			this.n = n;
			this.log = log;
		}

		@Override
		public void exec(Sprite s) {
			// Expiring on its first exec means each Step stays active for a single drawSelf.
			setExpire(true);
		}

		@Override
		public void onEnter(Sprite s) {
			log.append('+').append(n);
		}

		@Override
		public void onExit(Sprite s) {
			log.append('-').append(n);
		}
	}

	static Sprite walker() {
		Sprite s = new Sprite(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 10, 10);
		// The frames are numbered 5, 6 and 7, each with duration 10, and walk becomes the current
		// action starting on frame 5.
		s.addAction("walk", new int[] { 5, 6, 7 }, new int[] { 10, 10, 10 });
		s.setAction("walk");
		return s;
	}

	static void draw(Sprite s) {
		s.drawSelf(new View(RuntimeEnvironment.getApplication()), new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), new Paint());
	}

	@Test
	public void prevFrameStepsBackAndWrapsToTheLastFrame() {
		Sprite s = walker();
		// From the first frame, 5, one step back wraps to the last frame, 7, and the next step
		// gives 6.
		s.getCurAction().prevFrame();
		assertEquals(7, s.getCurAction().getFrameNum());
		s.getCurAction().prevFrame();
		assertEquals(6, s.getCurAction().getFrameNum());
	}

	@Test
	public void positionFrameMotionStepsAFrameEachGateMoved() {
		Sprite s = walker();
		s.wallRight = 600; // 20 px a frame when no gate is given
		// With a gate of 5, the 10 px move below advances exactly one frame, from 5 to 6.
		new PositionFrameMotion(5).onEnter(s);
		s.move(10, 0);
		assertEquals(6, s.getCurAction().getFrameNum());
	}

	@Test
	public void aFinishedGroupExitsTheMotionThatRanLast() {
		StringBuilder log = new StringBuilder();
		Sprite s = walker();
		// Both motions have delay 0, so three draws are enough to run 1, then 2, and then finish
		// the group; the log must show 2 exiting as well.
		s.addMotions("g", new Motion[] { new Step("1", log), new Step("2", log) }, new int[] { 0, 0 });
		s.setMotion("g");
		for (int i = 0; i < 3; i++) {
			draw(s);
		}
		assertEquals("+1-1+2-2", log.toString());
	}

	@Test
	public void aFinishedGroupKeepsTheActionOfTheGroupItHandsOver() {
		Sprite s = walker();
		s.addAction("run", new int[] { 1 }, new int[] { 10 });
		Motion a = new Step("a", new StringBuilder());
		a.bindActionName = "walk";
		// SpriteMotion is an inner class, so it is created through the sprite instance. g1 names
		// g2 as its successor through finishToMotion.
		Sprite.SpriteMotion g1 = s.new SpriteMotion(new Motion[] { a }, new int[] { 0 });
		g1.finishToMotion = "g2";
		Sprite.SpriteMotion g2 = s.new SpriteMotion(new Motion[] { new Step("b", new StringBuilder()) }, new int[] { 0 });
		g2.bindActionName = "run";
		s.addMotions("g1", g1);
		s.addMotions("g2", g2);
		s.setMotion("g1");
		draw(s);
		// Once g1 finishes into g2, the action must be g2's bound run, not the walk bound to g1's
		// motion.
		assertEquals("run", s.getCurAction().name);
	}

	@Test
	public void plainNumbersAddUp() {
		// With no context passed, a purely numeric expression must still evaluate: 1+2 gives 3.0,
		// compared exactly.
		assertEquals(3f, Utils.parseVal(null, "1+2"), 0);
	}
}
