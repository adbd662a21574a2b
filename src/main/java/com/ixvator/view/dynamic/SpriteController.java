/*
 * Routes touch events on a view to one sprite and reports them as sprite gestures through a
 * SpriteControlListener. On ACTION_DOWN the listener hit-tests the point and supplies the sprite,
 * two-pointer events become zoom callbacks, and every event is then fed to a GestureDetector whose
 * inner listener turns down, press, tap, long press, scroll and fling into listener callbacks.
 * mState is shared by onTouch and the inner listener and records the latest gesture, so that on up
 * or cancel a long press or a scroll gets a matching finish callback.
 */
package com.ixvator.view.dynamic;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixvator.net.LogUtil;

public class SpriteController {

	private static final String TAG = SpriteController.class.getSimpleName();

	/**
	 * Sprite picked at the last ACTION_DOWN that hit one; every callback receives it until the
	 * next hit.
	 */
	private Sprite mCurSprite;

	private SpriteGestureListener mGestureListener;
	private GestureDetector mGestureDetector;

	private SpriteControlListener mSpriteControlListener = null;

	/**
	 * Set when a second pointer lifts; the next onScroll only clears it instead of reporting a
	 * move.
	 */
	private boolean mJustZoomUp = false;
	/**
	 * Per-axis gap between the first two pointers at the previous event, the baseline for zoom
	 * deltas.
	 */
	private float mLastDistanceX;
	private float mLastDistanceY;

	/**
	 * Only STATE_LONG_PRESS and STATE_SCROLLING lead to a finish callback on up; the other values
	 * just record the last gesture.
	 */
	private final int STATE_NONE = 0;
	private final int STATE_DOWN = 1;
	private final int STATE_PRESS = 2;
	private final int STATE_CLICK = 3;
	private final int STATE_LONG_PRESS = 4;
	private final int STATE_SCROLLING = 6;
	private final int STATE_FLING = 7;
	private final int STATE_ZOOM = 8;

	private int mState = STATE_NONE;


	/**
	 * A null listener throws here, so the later null checks never fail on an instance built
	 * through this constructor.
	 */
	public SpriteController(SpriteControlListener controlListener) {
		if (controlListener == null) {
			throw new IllegalArgumentException("controlListener can not be null!");
		}
		mGestureListener = new SpriteGestureListener();
		mGestureDetector = new GestureDetector(mGestureListener);
		this.mSpriteControlListener = controlListener;
		// The listener's long-press answer is read once here; later changes to it are not picked
		// up.
		checkIsLongpressEnabled();
	}

	private void checkIsLongpressEnabled() {
		if (mSpriteControlListener != null) {
			mGestureDetector.setIsLongpressEnabled(mSpriteControlListener.isLongpressEnabled());
		}
	}

	/**
	 * Returns false for a null listener or a down that misses every sprite; every other event
	 * returns true.
	 */
	public boolean onTouch(final View v, MotionEvent e) {
		if (mSpriteControlListener == null) {
			return false;
		}

		int action = e.getAction();
		// Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match whichever pointer
		// caused them.
		action = action & MotionEvent.ACTION_MASK;
		float curX = e.getX();
		float curY = e.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			// A negative index means no sprite is under the point.
			int index = mSpriteControlListener.checkInSprite(curX, curY);
			if (index < 0) {
				return false;
			}
			mCurSprite = mSpriteControlListener.getEventSprite(index);
			mJustZoomUp = false;
		}

		// Only pointers 0 and 1 are measured. Example: x at 100 and 250 gives a gap of 150; if the
		// next move has 100 and 270, onZoom gets dX = 20.
		if (e.getPointerCount() >= 2) {
			float currentDistanceX = Math.abs(e.getX(1) - e.getX());
			float currentDistanceY = Math.abs(e.getY(1) - e.getY());
			switch (action) {
				case MotionEvent.ACTION_POINTER_DOWN:
					mJustZoomUp = false;
					mLastDistanceX = currentDistanceX;
					mLastDistanceY = currentDistanceY;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mSpriteControlListener.onFinishZoom(mCurSprite, e.getX(), e.getY(), e.getX(1), e.getY(1));
					// Setting STATE_PRESS keeps the final up from sending a finish-move or
					// finish-long-press for the zoom.
					mState = STATE_PRESS;
					mJustZoomUp = true;
					break;
				case MotionEvent.ACTION_MOVE:
					mState = STATE_ZOOM;
					float dX = currentDistanceX - mLastDistanceX;
					float dY = currentDistanceY - mLastDistanceY;
					mSpriteControlListener.onZoom(mCurSprite, e.getX(), e.getY(), e.getX(1), e.getY(1), dX, dY);
					mLastDistanceX = currentDistanceX;
					mLastDistanceY = currentDistanceY;
					break;
			}
		}
		// Runs after the zoom branch, so a scroll or fling callback from the same event can
		// replace STATE_ZOOM.
		mGestureDetector.onTouchEvent(e);

		// A gesture that ended as a click, press or fling gets no finish callback here.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			switch (mState) {
				case STATE_LONG_PRESS:
					mGestureListener.onFinishLongPress(e);
					break;
				case STATE_SCROLLING:
					mGestureListener.onFinishScroll(e);
					break;
			}
		}
		return true;
	}

	private class SpriteGestureListener implements GestureDetector.OnGestureListener {

		private final int STOP_MOVE_GATE = 1000;
		private final int STOP_MOVE_MSG = 1;
		private float[] stopMoveXY = new float[2];
		private boolean stopMoveFlag = false;
		/**
		 * The no-argument Handler binds to the constructing thread's Looper, so the controller
		 * must be created on a thread that has one; handling a message sets stopMoveFlag and
		 * reports the stored stopMoveXY point.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LogUtil.d(TAG, "onStopMove()");
				stopMoveFlag = true;
				mSpriteControlListener.onStopMove(mCurSprite, stopMoveXY[0], stopMoveXY[1]);
			}
		};

		private Message mMessage = new Message();

		public SpriteGestureListener() {
			mMessage.what = STOP_MOVE_MSG;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			LogUtil.d(TAG, "onDown()");
			mState = STATE_DOWN;
			mSpriteControlListener.onDown(mCurSprite, e.getX(), e.getY());
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogUtil.d(TAG, "onSingleTapUp()");
			mState = STATE_CLICK;
			mSpriteControlListener.onClick(mCurSprite, e.getX(), e.getY());
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			LogUtil.d(TAG, "onShowPress()");
			mState = STATE_PRESS;
			mSpriteControlListener.onPress(mCurSprite, e.getX(), e.getY());
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtil.d(TAG, "onLongPress()");
			mState = STATE_LONG_PRESS;
			mSpriteControlListener.onLongPress(mCurSprite, e.getX(), e.getY());
		}

		public void onFinishLongPress(MotionEvent e) {
			LogUtil.d(TAG, "onFinishLongPress()");
			mSpriteControlListener.onFinishLongPress(mCurSprite, e.getX(), e.getY());
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
			// Logs only the first scroll event of a run.
			if (mState != STATE_SCROLLING) {
				LogUtil.d(TAG, "onScroll(), distanceX = " + distanceX + ", distanceY = " + distanceY);

			}
			if (mJustZoomUp) {
				mJustZoomUp = false;
			} else {
				mState = STATE_SCROLLING;
				mSpriteControlListener.onMove(mCurSprite, e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY);
			}

			return false;
		}

		public boolean onFinishScroll(MotionEvent e) {
			LogUtil.d(TAG, "onFinishScroll()");
			mSpriteControlListener.onFinishMove(mCurSprite, e.getX(), e.getY());
			return false;
		}

		/**
		 * The detector calls this while handling the final up, before onTouch checks mState, so a
		 * fling replaces STATE_SCROLLING and no onFinishMove follows.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtil.d(TAG, "onFling(), velocityX = " + velocityX + ", velocityY = " + velocityY);
			mState = STATE_FLING;
			mSpriteControlListener.onFling(mCurSprite, e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY);
			return false;
		}
	}

	/**
	 * checkInSprite returns a sprite index or a negative value for a miss; getEventSprite maps
	 * that index to the sprite.
	 */
	public interface SpriteControlListener {
		boolean isLongpressEnabled();

		int checkInSprite(float x, float y);

		Sprite getEventSprite(int index);

		void onDown(Sprite curSprite, float x, float y);

		void onClick(Sprite curSprite, float x, float y);

		void onLongPress(Sprite curSprite, float x, float y);

		void onFinishLongPress(Sprite curSprite, float x, float y);

		void onPress(Sprite curSprite, float x, float y);

		void onMove(Sprite curSprite, float x1, float y1, float x2, float y2, float distanceX, float distanceY);

		void onStopMove(Sprite curSprite, float x, float y);

		void onFinishMove(Sprite curSprite, float x, float y);

		void onFling(Sprite curSprite, float x1, float y1, float x2, float y2, float velocityX, float velocityY);

		void onZoom(Sprite curSprite, float x1, float y1, float x2, float y2, float dX, float dY);

		void onFinishZoom(Sprite curSprite, float x1, float y1, float x2, float y2);
	}

}
