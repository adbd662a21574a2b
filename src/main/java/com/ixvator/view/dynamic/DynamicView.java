/*
 * Displays an animated main sprite with a small close sprite attached to it and turns touch
 * gestures into animation changes. init() builds both sprites, loads the main sprite's motions and
 * actions, and fills an EventAction table from JSON that maps event names and parameters to
 * actions or motions. onTouch hands raw touches to a SpriteController, whose listener turns taps,
 * drags, flings and pinches into moves, zooms and EventAction.onEvent calls. hungFlag carries the
 * edge the main sprite is hung on between checkHung and moveHit. The listener reads mSprites, so
 * init() must finish before any touch arrives.
 */
package com.ixvator.view.dynamic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import com.ixvator.net.LogUtil;
import com.ixvator.sdk.R;

public class DynamicView extends BaseView2 {
	private static final String TAG = DynamicView.class.getSimpleName();
	
	public DynamicView(Context context) {
		super(context);
		
		// mSpriteEventAction is declared further down, but its field initializer runs before this
		// constructor body, so init() can already register events on it.
		init();
	}
	

	private LayerManager mLayerManager;
	private Sprite mSpriteMain;
	private Sprite mSpriteClose;
	private Sprite[] mSprites;

	private OnShowAdsListener mOnShowAdsListener = null;
	private Toast mToast = null;

	public void setOnShowAdsListener(OnShowAdsListener l) {
		mOnShowAdsListener = l;
	}

	private void init() {

		// Each frame is cut as 125 by 125 from the raw bitmap. The zoom of 3.125 scales one frame
		// to 390.625 on each side, if zoom multiplies the frame size.
		mSpriteMain = new Sprite(Utils.getBitmap(getContext(), R.raw.tu_s), 125, 125);

		// Eight frames of 100 each give one cycle of 800.
		mSpriteMain.addAction("show", new int[] {0, 1, 2, 3, 4, 5, 6, 7 }, new int[] {100, 100, 100, 100, 100, 100, 100, 100 });
		mSpriteMain.moveTo(150, 400);
		mSpriteMain.setZoom(3.125f, 3.125f);
		mSpriteMain.setAction("show");

		mSpriteClose = new Sprite(Utils.getBitmap(getContext(), R.raw.btn_close_norm), 48, 48);
		mSpriteClose.setZoom(0.5f, 0.5f);
		mSpriteClose.addAction("close", new int[]{0}, new int[]{50});
		mSpriteClose.setAction("close");
		// The close sprite is attached to follow the main sprite's moves, and the main sprite's
		// motions are then cleared before the JSON motions are added.
		mSpriteMain.addFollowMoveSprite(mSpriteClose);
		mSpriteMain.clearMotions();

		new TimeMotion(100, 150, 300, 700);
		new TimeMotion(100, 150, 300, 700);
		new TimeMotion(300, 400);
		new TimeMotion(300, 400);
		Motion sm1 = new TimeMotion(400, 400);
		Motion sm2 = new TimeMotion(400, 400);
		sm1.setInterpolator(new AccelerateDecelerateInterpolator());
		sm2.setInterpolator(new AccelerateDecelerateInterpolator());
		sm1.setInterpolator(new DecelerateInterpolator(0.7f));
		sm2.setInterpolator(new AccelerateInterpolator(0.7f));
		sm1.setInterpolator(new AnticipateOvershootInterpolator());
		sm2.setInterpolator(new AnticipateOvershootInterpolator());
		sm1.setInterpolator(new AnticipateInterpolator(5f));
		sm2.setInterpolator(new AnticipateInterpolator(5f));
		sm1.setInterpolator(new OvershootInterpolator());
		sm2.setInterpolator(new OvershootInterpolator(6f));
		sm1.setInterpolator(new BounceInterpolator());
		sm2.setInterpolator(new BounceInterpolator());
		sm1.setInterpolator(new CircleInterpolator2D(-1f));
		sm2.setInterpolator(new CircleInterpolator2D(-1f));
		sm1.setInterpolator(new BounceInterpolator2D());

			    SpeedMotion sm58 = new SpeedMotion(40f, 50f, 0.02f);
			    SpeedMotion sm59 = new SpeedMotion(-80f, -20f, 0.02f);
			    Motion timeonce = new TimeMotion(Integer.MIN_VALUE, Integer.MIN_VALUE, 150, 750);
			    timeonce.setInterpolator(new OvershootInterpolator());
			    Motion timeonce2 = new TimeMotion(Integer.MIN_VALUE, Integer.MIN_VALUE, 500, 90);
			    timeonce2.setInterpolator(new BounceInterpolator2D());
				SpeedMotion smhung = new SpeedMotion(0f, 50f, 0.1f);
				for (int i = 0; i < JsonSample.motionAll.length; i++) {
					MotionParser.addMotion(mSpriteMain, JsonSample.motionAll[i]);
				}

		// Frame numbers and delays are given in a string range syntax such as "0:19", which
		// ActionParser expands. "normal" shows and hides the sprite named "close", so that name
		// must match the one set further down.
		ActionParser
				.addAction(
						mSpriteMain,
						"[{\"type\":\"header\", \"spriteName\":\"main\", \"imageUrl\":\"http://test.com/test.jpg\", \"frameStartXY\":\"0px, 0px\", \"frameRateWH\":\"1, 1\", \"displayWH\":\"0.1W\"},"
								+ "{\"actionName\":\"appear\", \"frameArray\":\"0:19\", \"frameDelay\":\"1500, 101:118, 1500\", \"repeatAt\":\"19\"},"
								+ "{\"actionName\":\"normal\", \"frameArray\":\"90:104\", \"frameDelay\":\"500, 151:155, 150, 157:163, 1000\", \"startShowSpriteName\":\"close\", \"endHideSpriteName\":\"close\" },"
								+ "{\"actionName\":\"move\", \"frameArray\":\"19\", \"frameDelay\":\"500000\"},"
								+ "{\"actionName\":\"walkLeft\", \"frameArray\":\"40:47\", \"frameDelay\":\"100\"},"
								+ "{\"actionName\":\"walkRight\", \"frameArray\":\"50:57\", \"frameDelay\":\"100\"},"
								+ "{\"actionName\":\"jump\", \"frameArray\":\"30:36\", \"frameDelay\":\"250\"},"
								+ "{\"actionName\":\"hungLeft\", \"frameArray\":\"60:65\", \"frameDelay\":\"1000, 151:154, 2000\"},"
								+ "{\"actionName\":\"hungRight\", \"frameArray\":\"70:75\", \"frameDelay\":\"1000, 151:154, 2000\"},"
								+ "{\"actionName\":\"hungTop\", \"frameArray\":\"80:87\", \"frameDelay\":\"50\"},"
								+ "{\"actionName\":\"hungBottom\", \"frameArray\":\"19\", \"frameDelay\":\"500000\"},"
								+ "{\"actionName\":\"hi\", \"frameArray\":\"20:26\", \"frameDelay\":\"150\", \"repeatAt\":\"6\"},"
								+ "{\"actionName\":\"fling\", \"frameArray\":\"110:119\", \"frameDelay\":\"50\", \"duration\":\"1750\", \"finishToAction\":\"normal\"},"
								+ "]"
				)
				;
		// Tap pieces 0, 3 and 6 map to walkLeft, 2, 5 and 8 to walkRight, 1 to hi, 4 to normal and
		// 7 to jump. onHung entries are keyed by the strings from Utils.posToStr. Because the
		// first match wins, the onClick entry without params is reached only when no numbered
		// entry matches.
		EventParser
				.addEvent(
						mSpriteEventAction,
						"[{\"event\":\"onClick\", \"params\":\"0\", \"motion\":\"walkLeft\"},"
								+ "{\"event\":\"onClick\", \"params\":\"3\", \"motion\":\"walkLeft\"},"
								+ "{\"event\":\"onClick\", \"params\":\"6\", \"motion\":\"walkLeft\"},"
								+ "{\"event\":\"onClick\", \"params\":\"1\", \"motion\":\"hi\"},"
								+ "{\"event\":\"onClick\", \"params\":\"4\", \"motion\":\"normal\"},"
								+ "{\"event\":\"onClick\", \"params\":\"7\", \"motion\":\"jump\"},"
								+ "{\"event\":\"onClick\", \"params\":\"2\", \"motion\":\"walkRight\"},"
								+ "{\"event\":\"onClick\", \"params\":\"5\", \"motion\":\"walkRight\"},"
								+ "{\"event\":\"onClick\", \"params\":\"8\", \"motion\":\"walkRight\"},"
								
								+ "{\"event\":\"onHung\", \"params\":\"left\", \"action\":\"hungLeft\"},"
								+ "{\"event\":\"onHung\", \"params\":\"right\", \"action\":\"hungRight\"},"
								+ "{\"event\":\"onHung\", \"params\":\"top\", \"action\":\"hungTop\"},"
								+ "{\"event\":\"onHung\", \"params\":\"bottom\", \"action\":\"hungBottom\"},"
								
								+ "{\"event\":\"onClick\", \"action\":\"normal\"},"
								+ "{\"event\":\"onFinishLongPress\", \"action\":\"normal\"},"
								+ "{\"event\":\"onMove\", \"action\":\"normal\"},"
								+ "{\"event\":\"onFinishMove\", \"action\":\"normal\"},"
								+ "{\"event\":\"onFling\", \"action\":\"fling\"},"
								+ "{\"event\":\"onZoom\", \"action\":\"normal\"},"
								+ "{\"event\":\"onFinishZoom\", \"action\":\"normal\"},"
								+ "]"
								);

		// Places the close sprite at the main sprite's corner before either is layered.
		checkFollow();
		
		mLayerManager = new LayerManager();
		// The close sprite sits at index 0, so checkInSprite and inSprite test it before the main
		// sprite and it wins hits where the two overlap. Layers are added in reverse, main first.
		mSprites = new Sprite[]{mSpriteClose, mSpriteMain};
		
		for (int i = mSprites.length - 1; i >= 0; i --) {
			mLayerManager.addLayer(mSprites[i]);
		}
		setLayerManager(mLayerManager);
		
		// The close sprite starts hidden and has to be named "close" for the
		// startShowSpriteName/endHideSpriteName keys of the "normal" action to find it.
		mSpriteClose.setVisiblity(false);
		mSpriteClose.name = "close";
		
		
		mSpriteMain.setAction("appear");
		mSpriteMain.setMotion("appear");
	}

	private EventAction mSpriteEventAction = new EventAction();
	/**
	 * The SpriteController calls back into this listener. Tap-type callbacks turn the touch point
	 * into a piece index of the main sprite and send it as the event parameter. Drag, fling and
	 * zoom callbacks always act on the main sprite.
	 */
	private SpriteController.SpriteControlListener mSpriteControlListener = new SpriteController.SpriteControlListener() {
		private boolean isZooming = false;
		private boolean isMoving = false;
		@Override
		public boolean isLongpressEnabled() {
			return false;
		}
		@Override
		public int checkInSprite(float x, float y) {
			return DynamicView.this.checkInSprite(x, y);
		}
		@Override
		public Sprite getEventSprite(int index) {
			// index is expected to come from checkInSprite, which means an index into mSprites.
			return mSprites[index];
		}
		
		@Override
		public void onDown(Sprite sprite, float x, float y) {
			LogUtil.d(TAG, "onDown()");
			int piece = Utils.inSpritePiece(mSpriteMain, x, y);
			mSpriteEventAction.onEvent(sprite, "onDown", "" + piece);
		}
		
		@Override
		public void onPress(Sprite sprite, float x, float y) {
			int piece = Utils.inSpritePiece(mSpriteMain, x, y);
			mSpriteEventAction.onEvent(sprite, "onPress", "" + piece);
		}
		
		@Override
		public void onClick(Sprite sprite, float x, float y) {
			// A tap on the close sprite only dismisses and sends no event.
			if (sprite == mSpriteClose) {
				dismiss();
				return;
			}
			int piece = Utils.inSpritePiece(mSpriteMain, x, y);
			// Pieces outside 0..8 are dropped. Piece 4 both fires the "onClick" event and notifies
			// the ads listener.
			if (piece >= 0 && piece <= 8) {
				mSpriteEventAction.onEvent(sprite, "onClick", "" + piece);
				if (mOnShowAdsListener != null && piece == 4) {
					mOnShowAdsListener.onShowAds();
				}
			}
		}
		
		@Override
		public void onLongPress(Sprite sprite, float x, float y) {
			int piece = Utils.inSpritePiece(mSpriteMain, x, y);
			mSpriteEventAction.onEvent(sprite, "onLongPress", "" + piece);
		}
		
		@Override
		public void onFinishLongPress(Sprite sprite, float x, float y) {
			int piece = Utils.inSpritePiece(mSpriteMain, x, y);
			mSpriteEventAction.onEvent(sprite, "onFinishLongPress", "" + piece);
		}
		
		@Override
		public void onMove(Sprite sprite, float x, float y, float endX,
				float endY, float distanceX, float distanceY) {
			
			isMoving = false;
			

			// Whatever sprite was touched, the drag moves the main sprite, so dragging the close
			// button drags both. Clearing the motion first stops any running motion from moving
			// the sprite during the drag.
			sprite = DynamicView.this.mSpriteMain;
			mSpriteMain.setMotion(null);
			// The distances are negated, so a positive distanceX moves the sprite toward smaller
			// x.
			DynamicView.this.moveHit(sprite, -distanceX, -distanceY);
			// No "onMove" event is sent while a pinch is in progress, so the zoom gesture does not
			// switch the action.
			if (!isZooming) {
				mSpriteEventAction.onEvent(sprite, "onMove", null);
			}
			
		}

		@Override
		public void onStopMove(Sprite sprite, float x, float y) {
		}

		@Override
		public void onFinishMove(Sprite sprite, float x, float y) {
			
			// A drop that leaves the sprite hung already fires "onHung", so "onFinishMove" is sent
			// only when it does not hang.
			boolean hung = checkHung(sprite);
			if (!hung) {
				mSpriteEventAction.onEvent(sprite, "onFinishMove", null);
			}
			isMoving = false;
		}

		@Override
		public void onFling(Sprite sprite, float x, float y, float endX,
				float endY, float velocityX, float velocityY) {
			
			Sprite mainSprite = DynamicView.this.mSpriteMain;
			// A fling starts if either velocity reaches 300. For example, velocityX 250 and
			// velocityY 400 fling, while 250 and 250 only check for hanging.
			if (!((Math.abs(velocityX) < 300) && Math.abs(velocityY) < 300)) {
				showFling(mainSprite, velocityX, velocityY);
			} else {
				checkHung(mainSprite);
			}
		}
		
		@Override
		public void onZoom(Sprite sprite, float point1X, float point1Y,
				float point2X, float point2Y, float deltaW, float deltaH) {
			isZooming = true;
			// The pinch is centred on the midpoint of the two pointers.
			float centerX = (point1X + point2X) / 2;
			float centerY = (point1Y + point2Y) / 2;
			zoom(centerX, centerY, deltaW, deltaH);
		}
		
		@Override
		public void onFinishZoom(Sprite sprite, float point1X, float point1Y,
				float point2X, float point2Y) {
			recoverZoom();
			isZooming = false;
		}
		
	};
	private SpriteController mSpriteController = new SpriteController(mSpriteControlListener);
	

	public void checkFollow() {
		// The close sprite's offset is half the difference of the zoomed widths to the right and
		// half the difference of the zoomed heights toward negative y. For a main zoomW and zoomH
		// of 100 and a close size of 24, the offset is (38, -38).
		mSpriteClose.moveTo(mSpriteMain.x, mSpriteMain.y);
		mSpriteClose.setOffset(mSpriteMain.zoomW / 2 - mSpriteClose.zoomW / 2, -mSpriteMain.zoomH / 2 + mSpriteClose.zoomH / 2);
	}
	
	public void moveRemain(float dx, float dy) {
		Utils.checkRemainAndMove(mSpriteMain, dx, dy, 20, 20);
	}
	
	public void moveHit(Sprite sprite, float dx, float dy) {
		int hit = Utils.checkHitAndMove(sprite, dx, dy);
		// Only a move that reports a hit while the sprite is hung unhangs it. unHung runs before
		// hungFlag is cleared, so it still gets the old position.
		if (hit != 0 && hungFlag != 0) {
			unHung(sprite, hungFlag);
			hungFlag = 0;
			
		}
	}
	
	private void toast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}
	
	/**
	 * Nonzero while the main sprite is hung on an edge. The value is a position code from
	 * Utils.checkHung.
	 */
	int hungFlag = 0;

	
	
	public boolean checkHung(Sprite sprite) {
		boolean hungSucc = false;
		// The test always uses the main sprite with a margin of 50 by 50. A zero result also
		// clears any earlier hung state.
		hungFlag = Utils.checkHung(mSpriteMain, 50, 50);
		if (hungFlag != 0) {
			hungSucc = true;
			onHung(sprite, hungFlag);
		}
		return hungSucc;
	}

	public void onHung(Sprite sprite, int position) {
		// The close button stays hidden while the sprite is hung.
		showCloseBtn(false);
		mSpriteEventAction.onEvent(sprite, "onHung", Utils.posToStr(position));
	}
	
	public void unHung(Sprite sprite, int position) {
		showCloseBtn(true);
		// The event table from init() has no "unHung" entries, so this onEvent call finds nothing
		// and only the close button changes.
		mSpriteEventAction.onEvent(sprite, "unHung", Utils.posToStr(position));
	}
	
	public void move(float dx, float dy) {
		mSpriteMain.move(dx, dy);
	}
	
	public void moveTo(float x, float y) {
		mSpriteMain.moveTo(x, y);
	}
	
	private void showCloseBtn(boolean isShow) {
		mSpriteClose.setVisiblity(isShow);
	}
	
	public void zoom(float centerX, float centerY, float dw, float dh) {
		// The close button is hidden for the whole pinch and shown again by recoverZoom.
		showCloseBtn(false);
		mSpriteMain.zoom(centerX, centerY, dw, dh);
		// After each zoom step the zoomed size is clamped to at least 2 on each side.
		if (mSpriteMain.zoomH < 2) {
			mSpriteMain.zoomH = 2;
		}
		if (mSpriteMain.zoomW < 2) {
			mSpriteMain.zoomW = 2;
		}
	}
	
	public void recoverZoom() {
		mSpriteMain.recoverZoom();
		showCloseBtn(true);
	}

	public void setMotion(String motionName) {
		mSpriteMain.setMotion(motionName);
	}
	
	public void showFling(Sprite sprite, float velocityX, float velocityY) {
		// Velocity is scaled to a distance per refresh. With a velocity of 1200 and a refresh time
		// of 20, the speed is 24 per refresh.
		float speedX = velocityX * getRefreshTime() / 1000;
		float speedY = velocityY * getRefreshTime() / 1000;
		SpeedMotion speedMotion = new SpeedMotion(
				speedX,
				speedY,
				0.25f);
		// Each fling registers a motion named "fliping" that holds a single SpeedMotion and then
		// switches to it.
		mSpriteMain.addMotions("fliping", new Motion[]{
				speedMotion
				}, new int[]{0});
		mSpriteMain.setMotion("fliping");
		mSpriteEventAction.onEvent(sprite, "onFling", "");
	}
	

	/**
	 * Returns the index in mSprites of the first sprite under the point, or -1 if there is none.
	 */
	public int checkInSprite(float x, float y) {
		for (int i = 0; i < mSprites.length; i++) {
			if (Utils.inSprite(mSprites[i], x, y)) {
				return i;
			}
		}
		return -1;
	}

	public Sprite inSprite(float x, float y) {
		for (int i = 0; i < mSprites.length; i++) {
			if (Utils.inSprite(mSprites[i], x, y)) {
				return mSprites[i];
			}
		}
		return null;
	}
	
	public void onClose() {
	}
	
	public void dismiss() {
	}

	public interface OnShowAdsListener {
		void onShowAds();
	}

	public boolean onTouch(View v, MotionEvent event) {
		return mSpriteController.onTouch(v, event);
	}

}
