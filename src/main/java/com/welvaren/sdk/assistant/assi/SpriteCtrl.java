/*
 * Builds and drives the floating sprite button: its background images for left, right and middle
 * docking, its badge, fade effects and a timed flash cycle. init must run first. It loads the
 * shared drawables once, wraps a new Button in a FrameLayout, attaches a badge and docks the
 * button in the middle. The dock position is kept in mCurPosType and also stored as the button's
 * tag, which setFlash reads back to choose left, right or middle images. The flash cycle runs on a
 * Timer thread that only sleeps and posts messages. The Handler then swaps the backgrounds on the
 * thread that created this object.
 */
package com.welvaren.sdk.assistant.assi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ui.BadgeView;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SLog;
import com.welvaren.sdk.utils.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SpriteCtrl {
	private static final String TAG = SpriteCtrl.class.getSimpleName();

	/**
	 * Target height passed to Config when sizing the button's layout params from its background
	 * drawable.
	 */
	private static int SPRITE_HEIGHT = 50;
	
	private Button mSprite = null;
	private Drawable mSpriteBgMidOn = null;
	private Drawable mSpriteBgMidOff = null;
	private Drawable mSpriteBgLeftOn = null;
	private Drawable mSpriteBgLeftOff = null;
	private Drawable mSpriteBgRightOn = null;
	private Drawable mSpriteBgRightOff = null;
	private Drawable mSpriteBgMidFade = null;
	
	private FrameLayout mLayoutTop = null;
	
	private boolean isTouchEnable;
	private BadgeView mBadge = null;
	
	/**
	 * Set only through setCanCheck and not read anywhere in this class.
	 */
	private boolean canCheck = true;
	
	//|----------------------停靠位置、当前位置状态-----------------------------|
	protected static final int POS_NOT_SET = -1;
	protected static final int POS_LEFT = 0;
	protected static final int POS_RIGHT = 1;
	protected static final int POS_MID = 2;
	/**
	 * Starts as POS_NOT_SET, so the first setSpritePosType call with any real position always
	 * applies the background, size and tag.
	 */
	private int mCurPosType = POS_NOT_SET;
	protected void setCanCheck(boolean canCheck) {
		this.canCheck = canCheck;
	}
	/**
	 * Because setSpritePosType ignores an unchanged type, resetting to POS_NOT_SET forces the next
	 * call to reapply everything.
	 */
	protected void clearSpritePosType() {
		mCurPosType = POS_NOT_SET;
	}
	/**
	 * 设置是否响应触摸
	 */
	public void setTouchEnable(boolean b) {
		isTouchEnable = b;
	}
	protected int getSpritePosType() {
		return mCurPosType;
	}
	protected void setSpritePosType(int posType) {
		if (mCurPosType != posType) {
			mCurPosType = posType;
			int h = SPRITE_HEIGHT;
			// POS_NOT_SET or any other value falls through the switch and keeps the middle image.
			Drawable d = mSpriteBgMidOn;
			switch (posType) {
			case POS_LEFT:
				d = mSpriteBgLeftOn;
				break;
			case POS_RIGHT:
				d = mSpriteBgRightOn;
				break;
			case POS_MID:
				d = mSpriteBgMidOn;
				break;
			}
			mSprite.setBackgroundDrawable(d);
			
			// The button is resized to the chosen drawable at SPRITE_HEIGHT, so the side images
			// may give a different width than the middle one.
			FrameLayout.LayoutParams params = Config.getFrameLayoutParamsFitHeightDpi(d, h);
			mSprite.setLayoutParams(params);
			// setFlash reads this tag back, so it must be set before any flash message is handled.
			mSprite.setTag(posType);
			if (mBadge != null) { 
				mBadge.updateLayoutParams();
			}
		}
	}
	//|-------------------------------------------------------|

	public View getView() {
		return mLayoutTop;
	}
	protected Button getSprite() {
		return mSprite;
	}
	protected BadgeView getBadgeView() {
		return mBadge;
	}
	
	public void setState(int state) {
		
	}
	protected void setCheck(boolean isCheck) {
		
	}
	
	//|--------------------- 球的透明度变化 start-----------------------|
	protected static final int STATE_SHOW_ASSI = 1;
	protected static final int STATE_HIDE_ASSI = 1;
	protected static final int STATE_SHOW_MENU = 1;
	protected static final int STATE_HIDE_MENU = 1;
	protected static final int STATE_DIM = 1;
	private int ANIM_DURATION = 300;
	/**
	 * Shared by setAlpha, setAlpha0 and setAlpha1 to skip calls that repeat the current value.
	 */
	private float mCurAlpha = 1.0f;
	protected void setAlpha(float alpha) {
		if (mCurAlpha != alpha) {
			// The new value is stored even when the animation is skipped below, so repeating the
			// same alpha afterwards does nothing.
			mCurAlpha = alpha;
			if (!AssiManager.getInstance().isSpriteAniming()) {
				AlphaAnimation aa = null;
				int duration = 1000;
				float alphaStart = 0.9f;
				// Back to fully opaque: the animation runs from 1 to 1, and in the middle position
				// the "on" image is restored.
				if (mCurAlpha == 1) {
					alphaStart = 1f;
					if (mCurPosType == POS_MID) {
						mSprite.setBackgroundDrawable(mSpriteBgMidOn);
					}
				} else {
					if (mCurPosType == POS_MID) {
						// In the middle position the background cross-fades from the on image to
						// the off image over the same 1000 ms, while the view fades from 0.9 to
						// the target.
						Drawable[] ds = new Drawable[2];
						ds[0] = mSpriteBgMidOn;
						ds[1] = mSpriteBgMidOff;
						TransitionDrawable td = new TransitionDrawable(ds);
						mSprite.setBackgroundDrawable(td);
						td.setCrossFadeEnabled(true);
						td.startTransition(duration);
					} else {
						// At a side dock the fade starts from full opacity, so the view goes from
						// 1 to the target alpha.
						alphaStart = 1f;
					}
				}
				aa = new AlphaAnimation(alphaStart, alpha);
				// fillAfter keeps the final alpha on the view after the animation ends instead of
				// snapping back to opaque.
				aa.setFillAfter(true);
				aa.setDuration(duration);
				aa.setStartOffset(0);
				aa.setInterpolator(new AccelerateDecelerateInterpolator());
				mSprite.clearAnimation();
				aa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				mSprite.startAnimation(aa);
				if (mBadge != null) {
					// The badge always fades from 1.0, whatever the sprite's start value was.
					AlphaAnimation badgeAnim = new AlphaAnimation(1.0f, alpha);
					badgeAnim.setFillAfter(true);
					badgeAnim.setDuration(duration);
					mBadge.clearAnimation();
					mBadge.startAnimation(badgeAnim);
				}
			}
		}
	}
	protected void setAlpha1(float alpha) {
		if (mCurAlpha != alpha) {
			mCurAlpha = alpha;
			// Only the middle position changes here. At a side dock the value is recorded but
			// nothing is redrawn.
			if (mCurPosType == POS_MID) {
				if (mCurAlpha == 1) {
					mSprite.setBackgroundDrawable(mSpriteBgMidOn);
				} else {
					mSprite.setBackgroundDrawable(mSpriteBgMidFade);
				}
				// Example: alpha 0.5 gives (int) 127.5 = 127.
				int a = (int) (255 * alpha);
				Drawable d = mSprite.getBackground();
				if (d != null) {
					// This sets alpha on the shared drawable instance itself, so later uses of the
					// same field keep this alpha.
					d.setAlpha(a);
				}
				if (mBadge != null) {
					d = mBadge.getBackground();
					if (d != null) {
						d.setAlpha(a);
					}
				}
			}
		}
	}
	protected void setAlpha0(float alpha) {
		if (mCurAlpha != alpha) {
			mCurAlpha = alpha;
			// Unlike setAlpha1, this applies the drawable alpha at every position without swapping
			// images.
			int a = (int) (255 * alpha);
			Drawable d = mSprite.getBackground();
			if (d != null) {
				d.setAlpha(a);
			}
			if (mBadge != null) {
				d = mBadge.getBackground();
				if (d != null) {
					d.setAlpha(a);
				}
			}
		}
	}
	//|--------------------- 球的透明度变化 end-----------------------|
	
	
	//|--------------------- 高亮 start-----------------------|
	//显示高亮
	private final int highlightDelay = 3000;
	private Drawable mLastBg = null;
	private Thread hideHighLightThread = new Thread() {
		public void run() {
			if (!AssiManager.getInstance().isShowingMenu()) {
				TransitionDrawable td = null;
				// When the last background is not already a transition, a new off-to-on cross-fade
				// is built. Otherwise the existing one is rewound and replayed.
				if (!(mLastBg instanceof TransitionDrawable)) {
					Drawable[] ds = new Drawable[2];
					ds[0] = mSpriteBgMidOff;
					ds[1] = mSpriteBgMidOn;
					td = new TransitionDrawable(ds);
				} else {
					td = (TransitionDrawable) mLastBg;
					td.resetTransition();
				}
				mSprite.setBackgroundDrawable(td);
				td.setCrossFadeEnabled(true);
				// ANIM_DURATION is 300 ms.
				td.startTransition(ANIM_DURATION);
			}
		};
	};
	
	protected int getHighlightDelay() {
		// Highlight delay in milliseconds, 3000.
		return highlightDelay;
	}
	protected void showHighLight(boolean isShow) {
		
	}
	//|--------------------- 高亮 end-----------------------|
	
	protected void showBadge(String text) {
		// A badge is created only for non-empty text. Empty text passes the existing badge, or
		// null, straight to MenuCtrl.showBadge.
		if (TextUtil.isNotEmpty(text)) {
			if (mBadge == null) {
				mBadge = MenuCtrl.addBadgeToView(mSprite, null);
			}
		}
		MenuCtrl.showBadge(mBadge, text);
	}
	
	protected AssiManager.TouchCtrl mTouchCtrl = null;
	protected void setTouchCtrl(AssiManager.TouchCtrl ctrl) {
		mTouchCtrl = ctrl;
	}
	
	protected void startFlash(boolean isFlash) {
		
	}
	
	//|---------------- flash timer start -------------------|
	/** 闪烁的毫秒时间表 */
		private int[] mFlashPattern = {20, 100000000,//明,暗
				1500, 200,
				1500, 120, 220, 120,
				2000, 200,
				1500, 120, 220, 120,
				2000, 200,
				3000, 200};
		private int mFlashPatternCnt = 0;
		
		private Timer timer = new Timer();
		private FlashTimerTask task = null;
		protected void startFlash0(boolean isFlash) {
			// A cancelled Timer cannot schedule again, so any running task is stopped and a fresh
			// Timer is made for the new task.
			if (isFlash) {
				if (task != null) {
					task.isExit = true;
					task.cancel();
					task = null;
					timer.cancel();
				}
				task = new FlashTimerTask();
				timer = new Timer();
				// The period only matters after run returns, because run loops until isExit is
				// set. A run that ends by interruption without a cancel is started again 500 ms
				// later from index 0.
				timer.schedule(task, 0, 500);
			} else {
				if (task != null) {
					task.isExit = true;
					task.cancel();
					task = null;
					timer.cancel();
				}
				// Restores the normal image at once on the calling thread. The ending task also
				// posts MSG_UNFLASH.
				setFlash(false);
			}
		}
		private class FlashTimerTask extends TimerTask {
			/**
			 * Written by the caller's thread and read by the timer thread, so volatile makes the
			 * stop request visible between sleeps.
			 */
			volatile boolean isExit = false;
			@Override
			public void run() {
				mFlashPatternCnt = 0;
				int div = 50;
				while (!isExit) {//明
					try {
						// Waits in 50 ms steps so a stop is noticed quickly. Integer division
						// rounds down: 1500 gives 30 steps, 120 gives 2 (100 ms), and 20 gives 0,
						// so the first flash is posted at once.
						int num = mFlashPattern[mFlashPatternCnt++]/div;
						for (int i = 0; i < num; i++) {
							Thread.sleep(div);
							if (isExit) {break;}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						SLog.e(e);
						break;
					}
					if (isExit) {break;}
					// View changes are left to the handler; this thread only posts messages.
					Message message = handler.obtainMessage(MSG_FLASH);
					handler.sendMessage(message);
					
					try {
						int num = mFlashPattern[mFlashPatternCnt++]/div;
						for (int i = 0; i < num; i++) {
							Thread.sleep(div);
							if (isExit) {break;}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						SLog.e(e);
						break;
					}
					if (isExit) {break;}
					message = handler.obtainMessage(MSG_UNFLASH);
					handler.sendMessage(message);
					// There are 18 entries. After the pair ending at index 17 the count is 18,
					// which is at least 17, so the cycle restarts at index 0.
					if (mFlashPatternCnt >= mFlashPattern.length-1) {
						mFlashPatternCnt = 0;
					}
				}
				// Any exit leaves the sprite unflashed.
				Message message = handler.obtainMessage(MSG_UNFLASH);
				handler.sendMessage(message);
			}
		};
		
		private static final int MSG_FLASH = 1;
		private static final int MSG_UNFLASH = 2;
		@SuppressLint("HandlerLeak") 
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_FLASH:
					setFlash(true);
					break;
				case MSG_UNFLASH:
					setFlash(false);
					break;
				}
			};
		};

		protected void setFlash(boolean isFlash) {
			// The tag comes from setSpritePosType. Unboxing a missing tag fails, so this needs
			// init to have run.
			int type = (Integer) mSprite.getTag();
			Drawable d = mSpriteBgMidOn;
			switch (type) {
			case POS_LEFT:
				if (isFlash) {
					// Flashing shows the off image for the current dock side, and unflashing shows
					// the on image again.
					d = mSpriteBgLeftOff;
				} else {
					d = mSpriteBgLeftOn;
				}
				break;
			case POS_RIGHT:
				if (isFlash) {
					d = mSpriteBgRightOff;
				} else {
					d = mSpriteBgRightOn;
				}
				break;
			case POS_MID:
				if (isFlash) {
					d = mSpriteBgMidOff;
				} else {
					d = mSpriteBgMidOn;
				}
				break;
			}
			mSprite.setBackgroundDrawable(d);
		}
	//|---------------- flash timer end -------------------|
	
	public void init(Context context) {
		// Config is initialised first because every drawable below is loaded through it.
		Config.init(context);
		
		// The drawables are loaded only on the first init and reused by later calls, which still
		// build a new button and layout.
		if (mSpriteBgMidOn == null) {
			mSpriteBgMidFade = Config.getDrawable("assi_sprite_mid_fade.png");
			mSpriteBgMidOff = Config.getDrawable("assi_sprite_mid.png");
			mSpriteBgMidOn = Config.getDrawable(Config.getDrawable("assi_sprite_mid_pressed.png"), Config.getDrawable("assi_sprite_mid_pressed.png"));
			mSpriteBgRightOn = Config.getDrawable("assi_sprite_right.png");
			// The left image is the right bitmap mirrored, so the right asset must load as a
			// BitmapDrawable.
			mSpriteBgLeftOn = new BitmapDrawable(CommonUtil.reversalBitmapHoriontal(((BitmapDrawable)mSpriteBgRightOn).getBitmap()));
			mSpriteBgRightOff = Config.getDrawableForPressed(mSpriteBgRightOn);
			mSpriteBgLeftOff = Config.getDrawableForPressed(mSpriteBgLeftOn);
		}
		
		isTouchEnable = true;
		
		Button btn = new Button(context);
		btn.setText("");
		btn.setPadding(0, 0, 0, 0);
		mSprite = btn;
		
		mLayoutTop = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				if (mTouchCtrl != null && isTouchEnable) {
					// Touches are only watched here: the touch controller sees each event when
					// enabled, and the return value is still the FrameLayout default.
					mTouchCtrl.onInterceptTouchEvent(ev, this);				}
				return super.onInterceptTouchEvent(ev);
			}
			
			@Override
			protected void onAttachedToWindow() {
				// The context must be an Activity. Its decor view size is copied into AssiManager
				// only when positive, since an unmeasured decor reports 0.
				int w = ((Activity) getContext()).getWindow().getDecorView().getWidth();
				int h = ((Activity) getContext()).getWindow().getDecorView().getHeight();
				if (w > 0 ) {
					AssiManager.getInstance().scrW = w;
				}
				if (h > 0) {
					AssiManager.getInstance().scrH = h;
				}
				LogUtil.i(TAG, "onAttachedToWindow, w = " + w + ", h = " + h);
			}
			
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
			}
		};
		mLayoutTop.addView(btn);
		
		// The badge is attached before docking so that setSpritePosType can update its layout
		// params.
		mBadge = MenuCtrl.addBadgeToView(mSprite, null);
		// If a previous init already left mCurPosType at POS_MID, this call is ignored unless
		// clearSpritePosType ran first.
		setSpritePosType(POS_MID);
	}
	
}
