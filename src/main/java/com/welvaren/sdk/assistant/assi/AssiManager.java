/*
 * Runs a draggable floating sprite window over an Activity, with a menu window and a greeting
 * window placed beside it, all added through one AssiWindowManager and sharing one LayoutParams
 * for the sprite. init must run before setData and showAnim. Touches flow through TouchCtrl, which
 * moves the shared params, clamps them, repositions the attached windows through
 * checkViewCtrlPosition and may start a 10 ms Timer fling. After idle time a posted hide task
 * snaps the sprite to a near edge with a slide, or dims it mid-screen, and a later alpha task dims
 * it further. Shake or flip sensor callbacks show or hide it, and position, menu state and menu
 * side persist through Config.
 */
package com.welvaren.sdk.assistant.assi;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ctrl.HideBtnCtrl;
import com.welvaren.sdk.assistant.ctrl.SensorCtrl;
import com.welvaren.sdk.assistant.ctrl.VibratorCtrl;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.EventType;
import com.welvaren.sdk.assistant.entity.Icons;
import com.welvaren.sdk.assistant.ui.BadgeView;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.TimeLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 小助手管理器类.
 */
public class AssiManager {
	private static final String TAG = AssiManager.class.getSimpleName();
	
	/** 小助手长按操作的时间阈值 */
	private final int LONG_CLICK_TIME = 1500;//ms
	/** 小助手动作判定阈值 */
	private final float MOVE_GATE = 6f;//dp
	/** 移动手势判定距离. */
	private float mMoveGate = MOVE_GATE;
	
	/**
	 * Single shared instance created lazily by getInstance; its state lasts until init is called
	 * again.
	 */
	private static AssiManager mAssiManager = null;
	/**
	 * Static so that a later init can still remove every view added through the previous window
	 * manager before replacing it.
	 */
	private static AssiWindowManager mWindowManager = null;
	/** 窗口动画持续时长. */
	private static final int ANIM_DURATION = 200;//ms
	/**
	 * How long the greeting stays fully visible, counted from the end of its fade-in, before
	 * DismissSayHello fades it out.
	 */
	private static int SAY_HELLO_APPEAR_DURATION = 2500;//ms
	/** 贴边判定距离(dp). */
	private static final int HIDE_TO_SIDE_GATE = 20;
	
	/** 小助手进入半隐藏透明值. */
	private static float HIDE_ALPHA = 0.4f;
	/** 多少毫秒之后变成透明*/
	private static final int TIME_FOR_ALPHA=3000;
	/**
	 * Delay used when the hide task is posted while a menu is showing; otherwise TIME_FOR_ALPHA
	 * plus highlightDelay is used.
	 */
	private static final int TIME_FOR_HIDE=10000;

	//资源获取
	private Context mContext = null;
	/**
	 * Last config passed to setData; null until then, which makes both sensor callbacks return
	 * early.
	 */
	private ConfigAll mConfigAll = null;
	/**
	 * Decor view size in px; it is 0 while the Activity is not laid out yet, which
	 * TouchCtrl.loadScreenSize and the fallbacks to display metrics cover.
	 */
	protected int scrW = 0, scrH = 0;
	
	//悬浮球与菜单控制
	private SpriteCtrl mSpriteCtrl = null;
	private MenuCtrl mMenuCtrl = null;
	private TouchCtrl mTouchCtrl = null;
	private SayHelloCtrl mSayHelloCtrl = null;
	
	/**
	 * True while a greeting is still pending; clearing it makes a sprite click toggle the menu
	 * instead of dismissing the greeting.
	 */
	private boolean isNeedShowSayHello = true;
	/**
	 * The single LayoutParams of the sprite window; touch handling, the fling timer, the hide
	 * tasks and checkViewCtrlPosition all write its x and y, and updateViewLayout pushes it to the
	 * window.
	 */
	private WindowManager.LayoutParams mWinParamSprite = null;
	/**
	 * Set by showAnim and cleared by the hide paths; hideMenuAnim uses it to decide whether the
	 * badge returns to the sprite.
	 */
	private boolean isSetShowAssi = false;
	private boolean isSpriteAniming = false;
	
	private DismissSayHello mDismissCallback = null;
	//用来判断是否在显示动画中的变量
	private boolean isShowingAnim = false;
	/**
	 * Time of the last hideMenuAnim call that got past its debounce check.
	 */
	private long lastSetHideTime = 0;
	
	/**
	 * Gates vibrator(); onLongClick vibrates directly and is not affected.
	 */
	private boolean mCanVibrate = true;
	
	/**
	 * Tracks one touch gesture on the sprite or an attached view: it drags the shared sprite
	 * params, detects long presses, and on release starts a decelerating fling that stops when
	 * speed reaches zero or at a side.
	 */
	protected class TouchCtrl {
		/**
		 * Quadrant of the last motion step; the fling swaps 1 with 3 and 2 with 4 when it hits the
		 * top or bottom edge.
		 */
		int direction;//1-left-top 2-right-top 3-left-bottom 4-right-bottom
		double Acceleration;//方向加速度
		int downX, downY;
		int paramX, paramY;
		int dx = 0, dy = 0;
		int x = 0, y = 0;//当前点
		/**
		 * Cached sprite size, loaded on the first touch and then reused for edge clamping.
		 */
		int spriteW = 0, spriteH = 0;
		int preX = 0, preY = 0;//前一个点
		int nowX = 0, nowY = 0;//当前点
		long preTime = 0, nowTime = 0;//前一个时间,当前时间
		/**
		 * Speeds are in px per ms, measured between the last two move samples.
		 */
		double preSpeed = 0, nowSpeed = 0;
		/**
		 * A release speed below this gives no fling; e.g. 12 px in 10 ms is 1.2 px/ms and the
		 * sprite just stops.
		 */
		double MinSpeed = 1.5;// 阀值-松手时速度小于这个值则不滑动
		/**
		 * Each tick the speed drops by the release speed divided by this, so a fling with no
		 * bounces ends after about 45 ticks, roughly 450 ms.
		 */
		double AccPer = 45;//加速度变化公式系数-v/45
		/**
		 * Speed factor applied on each tick spent at the top or bottom edge, so a bounce loses a
		 * third of its speed.
		 */
		double speedDesc = 0.66;//到达边界后的速度衰减系数.
		int period = 10;//10ms
		Timer mSpriteTimer = null;

		/**
		 * Number of pending long-press checks: each down adds one and each check removes one, so
		 * only the check from the latest down can reach zero and fire. E.g. down, up, down within
		 * 1.5 s gives 2; the first check leaves 1 and does nothing.
		 */
		int mCounter = 0;
		Runnable mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "long check");
				mCounter--;
				if (mCounter <= 0 && !isReleased && !hasMove) {
					// Marking a move makes the click listener ignore the release that follows the
					// long press.
					hasMove = true;
					onLongClick();
				}
			}
		};
		
		boolean isReleased = true;
		boolean isReachRLSide = false;
		boolean hasHideSide = false;
		int reachRLSideCnt = 0;

		/**
		 * Fills screen and sprite size lazily because views report 0 before their first layout
		 * pass.
		 */
		void loadScreenSize() {
			if (scrW == 0) {
				scrW = ((Activity) mContext).getWindow().getDecorView().getWidth();
				scrH = ((Activity) mContext).getWindow().getDecorView().getHeight();
			}

			if (this.spriteW == 0) {// 初始化
				this.spriteW = mSpriteCtrl.getView().getWidth();
				this.spriteH = mSpriteCtrl.getView().getHeight();
			}

		}

		/**
		 * Always returns false, so the event still reaches the view and its click listener.
		 */
		public boolean onInterceptTouchEvent(MotionEvent event, final View view) {
			loadScreenSize();
			// get absolute coordinate of touch point
			x = (int) event.getRawX();
			y = (int) event.getRawY();

			// checkViewCtrlPosition reads this to tell a sprite drag from a drag of another view.
			mCurTouchView = view;
			// 保存当前的触屏View.

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {// 按下
				// A press stops any pending hide and restores full alpha through
				// cancelTimeForAlpha.
				cancelTimeForHide();
				// A press stops a fling still running from the last release.
				if (this.mSpriteTimer != null) {
					this.mSpriteTimer.cancel();
					this.mSpriteTimer = null;
				}
				
				// The window position is the press-time position plus finger travel, so both
				// anchors are stored here.
				this.downX = this.x;
				this.downY = this.y;
				this.paramX = mWinParamSprite.x;
				this.paramY = mWinParamSprite.y;

				hasMove = false;

				this.isReleased = false;
				this.mCounter++;
				// Posted on the sprite view, so the check runs on the UI thread after
				// LONG_CLICK_TIME.
				mSpriteCtrl.getView().postDelayed(mLongPressRunnable, LONG_CLICK_TIME);
				mSpriteCtrl.setSpritePosType(2);
				mSpriteCtrl.setCanCheck(true);
				reachRLSideCnt = 0;
				hasHideSide = false;
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// 移动悬浮球, 或者处在短距离移动的等待长击过程中.
				this.isReachRLSide = false;
				// Offset from the anchor; e.g. anchor 300 and finger at 340 give dx 40, so x
				// becomes paramX + 40.
				this.dx = this.x - this.downX;
				this.dy = this.y - this.downY;
				mWinParamSprite.x = paramX + dx;
				mWinParamSprite.y = paramY + dy;
				
				// Keeps the last two samples and their times for the release speed.
				preTime = nowTime;
				nowTime = System.currentTimeMillis();
				preX = nowX;
				preY = nowY;
				nowX = mWinParamSprite.x;
				nowY = mWinParamSprite.y;
				mSpriteCtrl.setSpritePosType(2);
				// 处理边界移动
				if (mWinParamSprite.x < 0) {// 把它往左边缘移
					downX = x;
					mWinParamSprite.x = 0;
					paramX = mWinParamSprite.x;

					this.isReachRLSide = true;
				}
				if (mWinParamSprite.y < 0) {
					downY = y;
					mWinParamSprite.y = 0;
					paramY = mWinParamSprite.y;
				}

				if (mWinParamSprite.x > (scrW - this.spriteW)) {
					downX = x;
					mWinParamSprite.x = scrW - this.spriteW;
					paramX = mWinParamSprite.x;

					this.isReachRLSide = true;
				}
				if (mWinParamSprite.y > (scrH - this.spriteH)) {
					downY = y;
					mWinParamSprite.y = scrH - this.spriteH;
					paramY = mWinParamSprite.y;
				}

				// Only the offset from the anchor counts, so jitter within the gate keeps the
				// press eligible for click and long press. A real move also resets the click count
				// read by checkOperateInLongClick.
				if (Math.abs(dx) > mMoveGate || Math.abs(dy) > mMoveGate) {
					if (!hasMove) {
						hasMove = true;
					}
					operateClickCnt = 0;
				}

				// Repositions menu and greeting beside the sprite with isMoving true, which can
				// flip the menu to the other side, then pushes all layouts.
				cancelTimeForHide();
				checkViewCtrlPosition(mMenuCtrl, false, true);
				checkViewCtrlPosition(mSayHelloCtrl, false, true);
				updateViewLayout();
			}
				break;
			case MotionEvent.ACTION_UP: // 抬起
			case MotionEvent.ACTION_CANCEL: {// 取消
				this.isReleased = true;

				// Position is persisted and logged only after a real drag, so taps leave the saved
				// position alone.
				if (hasMove) {// 记录滑动时悬浮球的位置信息,做记录
					saveXY();
					SEventLog.record(mContext, "assi", "asmt", "" + getSpritePositonStr());
					mSpriteCtrl.setCanCheck(false);
				}
				
				// Equal sample times give speed 0 and avoid a division by zero.
				if (this.nowTime == this.preTime) {
					this.preSpeed = 0;
				} else {
					// Example: a last step of 18 px right and 24 px down in 10 ms gives 30 / 10 =
					// 3 px/ms.
					this.preSpeed = Math.sqrt(Math.pow((nowX - this.preX), 2) + Math.pow((nowY - this.preY), 2))
							/ (double) (this.nowTime - this.preTime);
				}
				this.nowSpeed = this.preSpeed;
				// With the menu open the sprite has to stay beside it, so there is no fling.
				if (this.nowSpeed < MinSpeed || isShowingMenu()) // 菜单已显示,不需要执行松开手机后的动画.
				{
					this.nowSpeed = 0;
				}
				// Constant deceleration per tick; for 3 px/ms it is about -0.067.
				this.Acceleration = 0 - this.nowSpeed / AccPer;
				// Ties pick the earliest matching case, so no movement gives direction 1, which
				// matters only when speed is nonzero.
				if (this.nowX <= this.preX && this.nowY <= this.preY) {
					this.direction = 1;
				} else if (this.nowX >= this.preX && this.nowY <= this.preY) {
					this.direction = 2;
				} else if (this.nowX <= this.preX && this.nowY >= this.preY) {
					this.direction = 3;
				} else if (this.nowX >= this.preX && this.nowY >= this.preY) {
					this.direction = 4;
				}
				
				// Created on the UI thread here, so timer ticks hand layout work back to it.
				// Message 1 is a fling step, 2 a stop, and 3 a stop at the left or right side.
				final Handler mSpriteHandler = new Handler() {
					public void handleMessage(Message msg)
					{
						switch (msg.what) {
						case 3:
							checkViewCtrlPosition(mMenuCtrl, false, true);
							checkViewCtrlPosition(mSayHelloCtrl, false, true);
							updateViewLayout();
							// A side was reached, so the hide task runs at once and tucks the
							// sprite in.
							hideImmediatelyInSide();
							break;
						case 2://stop and hide sprite
							checkViewCtrlPosition(mMenuCtrl, false, true);
							checkViewCtrlPosition(mSayHelloCtrl, false, true);
							updateViewLayout();
							// Also reached on a plain tap, since zero speed ends the timer on its
							// first tick.
							startTimeForHide();
							break;
						case 1:
							cancelTimeForHide();//Messages need to be launched every time.So keep canceling the timer for hide
							checkViewCtrlPosition(mMenuCtrl, false, true);
							checkViewCtrlPosition(mSayHelloCtrl, false, true);
							updateViewLayout();
							break;
						}
					}
				};
				
				if (this.mSpriteTimer == null) {
					this.mSpriteTimer = new Timer();
				}
				// Ticks every period ms on the Timer's own thread, changing the shared params and
				// posting messages. A tap still creates the timer, and its first tick ends it.
				this.mSpriteTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						// Zero speed stops the fling before any step is taken.
						if (nowSpeed <= 0 && mSpriteTimer != null) {
							mSpriteTimer.cancel();
							mSpriteTimer = null;
							
							message.what = 2;
							mSpriteHandler.sendMessage(message);
							
							return;
						}
						// Already at the left or right edge: stop and hand over to the side-hide
						// path.
						if ((mWinParamSprite.x <= 0 || mWinParamSprite.x >= (scrW - spriteW)) && mSpriteTimer != null) {
							mSpriteTimer.cancel();
							mSpriteTimer = null;
							
							message.what = 3;
							mSpriteHandler.sendMessage(message);
							
							return;
						}
						// At the top edge the vertical part reverses, 1 to 3 and 2 to 4, and speed
						// drops by speedDesc; the bottom edge reverses the other way.
						if (mWinParamSprite.y <= 0) {
							direction = (direction == 1 ? 3 : 4);
							nowSpeed = nowSpeed * speedDesc;
						}
						if (mWinParamSprite.y >= (scrH - spriteH)) {
							direction = (direction == 3 ? 1 : 2);
							nowSpeed = nowSpeed * speedDesc;
						}
						preSpeed = nowSpeed;// 记住即将到达的前一个点的速度
						nowSpeed = nowSpeed + Acceleration;
						// The step keeps the direction of the previous step: s is that step's
						// length and ds the new length, so each axis moves |axis| * ds / s. E.g. a
						// previous step of 18 and 24 (s 30) at speed 2.93 gives ds 29.3, so about
						// 17 and 23 px.
						double s = Math.sqrt(Math.pow((nowX - preX), 2) + Math.pow((nowY - preY), 2));
						double ds = (nowSpeed * period);
						int mdx = 0;
						if (nowX != preX) {
							mdx =  (int) (Math.abs(nowX - preX) * (ds + s) / s - Math.abs(nowX - preX));
						}
						int mdy = 0;
						if (nowY != preY) {
							mdy =  (int) (Math.abs(nowY - preY) * (ds + s) / s - Math.abs(nowY - preY));
						}
						// mdx and mdy are magnitudes, so direction supplies their signs.
						if (direction == 1) {
							preX = nowX;
							preY = nowY;
							nowX = nowX - mdx;
							nowY = nowY - mdy;
						} else if (direction == 2) {
							preX = nowX;
							preY = nowY;
							nowX = nowX + mdx;
							nowY = nowY - mdy;
						} else if (direction == 3) {
							preX = nowX;
							preY = nowY;
							nowX = nowX - mdx;
							nowY = nowY + mdy;
						} else if (direction == 4) {
							preX = nowX;
							preY = nowY;
							nowX = nowX + mdx;
							nowY = nowY + mdy;
						}
						
						mWinParamSprite.x = nowX;
						mWinParamSprite.y = nowY;
						// 处理边界抵达
						if (mWinParamSprite.x < 0) {// 把它往左边缘移
							mWinParamSprite.x = 0;
							isReachRLSide = true;
						}
						if (mWinParamSprite.y < 0) {
							mWinParamSprite.y = 0;
						}

						if (mWinParamSprite.x > (scrW - spriteW)) {// 把它往右边缘移
							mWinParamSprite.x = scrW - spriteW;
							isReachRLSide = true;
						}
						if (mWinParamSprite.y > (scrH - spriteH)) {
							mWinParamSprite.y = scrH - spriteH;
						}

						message.what = 1;
						mSpriteHandler.sendMessage(message);
					}

				}, 0, this.period);
			}
				break;
			}
			return false;
		}
	}
	
	/**
	 * Counts menu-toggle clicks since the last drag beyond the gate; read by
	 * checkOperateInLongClick.
	 */
	private int operateClickCnt = 0;
	
	
	/**
	 * Drops a pending dim task and restores full alpha; isCancel makes an instance that still runs
	 * return early.
	 */
	private void cancelTimeForAlpha(){
		if(mTimeForAlphaThread != null){
			mTimeForAlphaThread.isCancel = true;
			mSpriteCtrl.getView().removeCallbacks(mTimeForAlphaThread);
			mTimeForAlphaThread = null;
		}
		if(mSpriteCtrl != null){
			mSpriteCtrl.setAlpha(1f);
		}
		isStartTimeForAlpha = false;
	}
	
	private TimeForAlphaThread mTimeForAlphaThread = null;
	private boolean isStartTimeForAlpha = false;
	/**
	 * Extra delay added once to the next hide timer; showAnim sets 100 and startTimeForHide resets
	 * it to 0.
	 */
	private int highlightDelay = 0;
	/**
	 * Posted with View.postDelayed, so run executes on the UI thread as a plain Runnable and no
	 * thread is started. Unless cancelled or no longer armed, it dims the sprite to HIDE_ALPHA and
	 * then flushes the event log.
	 */
	private class TimeForAlphaThread extends Thread{
		private boolean isCancel = false;
		
		@Override
		public void run() {
			if(isCancel){
				return;
			}
			
			LogUtil.i(TAG, "check alpha");
			if(!isStartTimeForAlpha){
				mTimeForAlphaThread = null;
				return;
			}
			
			
			LogUtil.i(TAG, "set alpha");
			isStartTimeForAlpha = false;
			mSpriteCtrl.setAlpha(HIDE_ALPHA);
			mTimeForAlphaThread = null;
			SEventLog.sendWithCheckLastSend(mContext);
		}
	}
	
	/**
	 * Lazily creates the single instance; init must follow before anything shows, since hasInit
	 * checks mSpriteCtrl.
	 */
	public static AssiManager getInstance(){
		if(mAssiManager == null){
			mAssiManager = new AssiManager();
		}
		return mAssiManager;
	}
	
	private AssiManager(){
		LogUtil.i("sdk", "new Assi()");
	}
	
	/**
	 * The Context must be an Activity, since it is cast to read the decor size. A repeat call
	 * first tears down the views of the previous run, then builds fresh controllers; setData must
	 * follow to load the menu data and the saved position.
	 */
	public void init(Context context){
		mContext = context;
		Config.init(context);
		
		// Runs before new controllers replace the old ones, so the old views are the ones removed.
		hideAssiImmediately();
		if(mWindowManager != null){
			mWindowManager.removeAll();
		}
		mWindowManager=new AssiWindowManager((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
		// May be 0 if called before layout; later code retries.
		scrW = ((Activity)mContext).getWindow().getDecorView().getWidth();
		scrH = ((Activity)mContext).getWindow().getDecorView().getHeight();
		mWinParamSprite = newWindowParams();
		/** 手势做移动和长按判定. */
		initTouch();
		initSensor();
		
		mTouchCtrl = new TouchCtrl();
		// On the first call mSpriteCtrl does not exist yet, so hasInit is false and the menu and
		// sprite hides return at once; on a repeat call it acts on the previous controllers.
		hideAnim();
		
		mSpriteCtrl = new SpriteCtrl();
		mSpriteCtrl.init(mContext);
		// Clicks and touches both reach the sprite; TouchCtrl's hasMove decides whether a release
		// counts as a click.
		mSpriteCtrl.getSprite().setOnClickListener(mSpriteOnClick);
		mSpriteCtrl.setTouchCtrl(mTouchCtrl);
		
		mMenuCtrl = new MenuCtrl(mContext, mWindowManager);
		mMenuCtrl.setTouchCtrl(mTouchCtrl);
		
	}
	
	/**
	 * Requires init first, since it uses the menu and sprite controllers.
	 */
	public void setData(ConfigAll config){
		LogUtil.dev(TAG, "setData, " + config);
		mConfigAll = config;
		
		if(config != null){
			if(config.dataProperty != null){
				setHideAlpha(config.dataProperty.hidenAlpha);
			}
		}

		
		/*设置欢迎模式*/
		String welcomeStyle = (config != null && config.dataProperty != null) ? config.dataProperty.welcomeStyle : null;
		String sayHelloStyle = "1";
		if (sayHelloStyle == null || "".equals(sayHelloStyle) || "0".equals(sayHelloStyle)) {
			isNeedShowSayHello = false;
		}
		else{
			// A new greeting controller is created on each call, and showAnim shows it once.
			mSayHelloCtrl = new SayHelloCtrl(mContext, mWindowManager);
			mSayHelloCtrl.setStyle(sayHelloStyle);
			isNeedShowSayHello = true;
		}
		
		/** 菜单中添加视图 */
		mMenuCtrl.setData(config, mCheckMovedListener);
		// Leaves the menu direction set to right; checkViewCtrlDir may change it at the next
		// positioning.
		mMenuCtrl.setDirection(BaseViewCtrl.DIR_LEFT);
		mMenuCtrl.setDirection(BaseViewCtrl.DIR_RIGHT);
		
		// Applies the saved or configured start position to the sprite params.
		loadXY(mWinParamSprite);
	}
	
	/**
	 * Panel window with gravity top-left, so x and y are pixel offsets from the top-left corner;
	 * it takes no focus and starts at 100, 200 until loadXY runs.
	 */
	private WindowManager.LayoutParams newWindowParams() {
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
		mWindowParams.x = 100;
		mWindowParams.y = 200;		
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		return mWindowParams;
	}
	
	private boolean hasInit(){
		return mSpriteCtrl != null;
	}
	
	/** 显示悬浮球, 并显示欢迎语或菜单. */
	public void showAnim(){
		// Returns with no effect before init.
		if(!hasInit()){
			Log.i("sdk", "not init");
			return;
		}
		isSetShowAssi = true;

		// Makes the first hide timer after showing 3100 ms instead of 3000.
		highlightDelay=100;
		showSprite();
	    mSpriteCtrl.setSpritePosType(2);
		mSpriteCtrl.getView().measure(-1, -1);
		mSpriteCtrl.getView().invalidate();
		
		// Menu open state saved by the last menu show or hide that saved it; a pending greeting
		// takes priority over restoring it.
		boolean needShowMenu = Config.getBool(mContext, "key_float_menu_is_show", false);
		if(isNeedShowSayHello){
			showSayHelloAnim();
		}
		else if(needShowMenu){
			showMenuAnim(false);
		}
		else{
			// Nothing else is shown, so the idle countdown starts.
			startTimeForHide();
		}
		// The badge goes on the sprite only while the menu is closed; an open menu shows it
		// instead.
		updateBadges(!isShowingMenu());
		mSpriteCtrl.showHighLight(true);
		// 标记小助手已显示
		EventType.IS_Show = true;
	}
	
	/**不产生任何动画，直接将View从window中删除,主要在init前调用*/
	public void hideAssiImmediately(){
		// Views are removed straight from the window manager with no animation; exceptions are
		// caught and printed.
		cancelTimeForHide();
		if (mWindowManager != null) {
			try {
				if (mSpriteCtrl != null && mSpriteCtrl.getView() != null) {
					mWindowManager.removeView(mSpriteCtrl.getView());
				}
				if (mMenuCtrl != null && mMenuCtrl.getRootView() != null) {
					mWindowManager.removeView(mMenuCtrl.getRootView());
				}
				if (mSayHelloCtrl != null) {
					mSayHelloCtrl.hide();
				}
				isSetShowAssi = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** Hide the hint box, menu, and sprite**/
	public void hideAnim(){
		// Stops the idle timers first, so no pending hide or dim task runs after this.
		cancelTimeForHide();
		
		isSetShowAssi=false;
		
		// false keeps the saved menu state, so the next showAnim can reopen the menu.
		hideMenuAnim(false);
		dismissSayHelloAnim();
		hideSprite();
	}
	
	/**
	 * Being attached to the window manager is what counts as showing; the fade-out keeps the view
	 * attached until it ends.
	 */
	private synchronized boolean isShowingSprite(){
		if(mSpriteCtrl != null && mWindowManager != null){
			return mWindowManager.contains(mSpriteCtrl.getView());
		}
		return false;
	}
	
	protected synchronized boolean isShowingMenu(){
		if(mMenuCtrl != null && mWindowManager != null){
			return mWindowManager.contains(mMenuCtrl.getRootView());
		}
		return false;
	}
	
	/**
	 * Adding the view to the window is the last step, after the 300 ms fade-in starts on the
	 * sprite child.
	 */
	private synchronized void showSprite(){
		if(!hasInit()){
			return;
		}
		if( isShowingSprite() ){
			return;
		}
		//添加到管理窗口中
		isSpriteAniming = true;
		LogUtil.dev(TAG, "showAssiAnim()");
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(300);
		
		try {
			mSpriteCtrl.getSprite().clearAnimation();
			mSpriteCtrl.getView().setVisibility(View.VISIBLE);
			
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if(mSpriteCtrl != null && mSpriteCtrl.getView() != null){
							mSpriteCtrl.getView().clearAnimation();
							mSpriteCtrl.getView().setVisibility(View.VISIBLE);
						}
						LogUtil.dev(TAG, "showAssiAnim() anim end");
					}
				});
				
			mSpriteCtrl.getView().clearAnimation();
			mSpriteCtrl.getSprite().startAnimation(alphaAnim);
			mWindowManager.addView(mSpriteCtrl.getView(), mWinParamSprite);
			
			isSpriteAniming = false;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	protected boolean isSpriteAniming(){
		return isSpriteAniming;
	}
	
	/**
	 * 以渐隐动画隐藏悬浮球, 动画结束后从窗口中移除.
	 */
	public synchronized void hideSprite(){
		if(!hasInit()){
			return;
		}
		if( !isShowingSprite() ){
			return;
		}
		isSpriteAniming = true;
		LogUtil.dev(TAG, "hideAssiAnim()");
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(300);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// At the end the view leaves the window, so contains() then reports the sprite
					// hidden.
					try {
						if (mWindowManager != null && mSpriteCtrl != null && mSpriteCtrl.getView() != null) {
							mSpriteCtrl.getView().setVisibility(View.GONE);
							mSpriteCtrl.clearSpritePosType();
							mWindowManager.removeView(mSpriteCtrl.getView());
							if (mSpriteCtrl.getSprite() != null) {
								mSpriteCtrl.getSprite().clearAnimation();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					isSpriteAniming = false;
					
					LogUtil.dev(TAG, "hideAssiAnim() anim end");
				}
			});
				
		alphaAnim.setFillAfter(true);
		// The view is hidden while the animation is set up and shown again right after; fillAfter
		// keeps alpha at 0 until the view is removed at the end.
		mSpriteCtrl.getView().setVisibility(View.GONE);
		// The badge hides at once instead of fading with the sprite.
		mSpriteCtrl.showBadge(MenuCtrl.TEXT_NOT_SHOW);
		mSpriteCtrl.getSprite().clearAnimation();
		
		mSpriteCtrl.getSprite().startAnimation(alphaAnim);
		mSpriteCtrl.getView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opening or closing here saves the menu state, so showAnim restores it next time.
	 */
	protected void showMenu(boolean isShow) {
		if(isShow){
			showMenuAnim();
		}else{
			hideMenuAnim();
		}
	}
	
	/**
	 * Posted on the greeting root view SAY_HELLO_APPEAR_DURATION after its fade-in ends; fades the
	 * greeting out and starts the idle countdown that was cancelled while it showed.
	 */
	class DismissSayHello implements Runnable{
		@Override
		public void run() {
			dismissSayHelloAnim();
			startTimeForHide();
		}
	}
	
	/**
	 * Shows the greeting only when a controller exists and it is not already showing.
	 */
	private void showSayHelloAnim(){
		if(!hasInit()){
			return;
		}
		if(mSayHelloCtrl == null){
			return;
		}
		if(mSayHelloCtrl.isShowing()){
			return;
		}
		
		// A fresh callback each time, so onAnimationEnd posts the one for this show.
		mDismissCallback = new DismissSayHello();
		// The sprite must not dim or tuck in while the greeting is up.
		cancelTimeForHide();
		
		LogUtil.dev(TAG, "showSayHelloComingAnim()");
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(500l);
		anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (mSayHelloCtrl != null && mSayHelloCtrl.getSelfView() != null
							&& mSayHelloCtrl.getRootView() != null) {
						mSayHelloCtrl.getSelfView().clearAnimation();
						mSayHelloCtrl.getRootView().postDelayed(mDismissCallback, SAY_HELLO_APPEAR_DURATION);
					}
				}
			});
		try {
			// Adding and positioning happen under the window manager lock; force true places the
			// greeting even if isShowing does not report it yet.
			synchronized (mWindowManager) {
				mWindowManager.addView(mSayHelloCtrl.getRootView(), mSayHelloCtrl.getWindowParams());
				checkViewCtrlPosition(mSayHelloCtrl, true, false);
				updateViewLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showCtrlAnim(mSayHelloCtrl, anim);
		mSpriteCtrl.setCheck(true);
	}
	
	/** 渐隐欢迎语, 结束后释放. */
	private void dismissSayHelloAnim(){
		// isNeedShowSayHello makes this run once; both the timed dismissal and hideAnim reach it.
		if(mSayHelloCtrl == null || !isNeedShowSayHello){
			return;
		}
		isNeedShowSayHello=false;
		
		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500l);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(mSayHelloCtrl != null && mSayHelloCtrl.getRootView() != null){
						mSayHelloCtrl.getRootView().removeCallbacks(null);
						mSayHelloCtrl.getRootView().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mSayHelloCtrl != null){
									// Released 100 ms after the fade ends, and the field is
									// cleared so later checks see no greeting.
									mSayHelloCtrl.release();
									mSayHelloCtrl = null;
								}
							}
						} , 100);
					}
				}
			});
		mSayHelloCtrl.getSelfView().startAnimation(anim);
	}
	
	private void showCtrlAnim(BaseViewCtrl ctrl, Animation anim){
		if(ctrl == null){
			return;
		}
		ctrl.getSelfView().clearAnimation();
		ctrl.getSelfView().startAnimation(anim);
	}

	private void showMenuAnim() {
		showMenuAnim(true);
	}
							  
	/**
	 * saveState false is used by showAnim when restoring a menu already saved as open.
	 */
	private void showMenuAnim(final boolean saveState) {
		if(!hasInit()){
			return;
		}
		if( isShowingMenu() ){
			return;
		}
		// An open menu stops the idle countdown; startTimeForHide also refuses to start while it
		// shows.
		cancelTimeForHide();
		
		if(mMenuCtrl.getMenuSize() <= 0){
			Log.i("sdk", "小助手菜单没配置，请联系sdk相关人员。");
		}
			
		mSpriteCtrl.showBadge(MenuCtrl.TEXT_NOT_SHOW);
		
		// Read by hideMenuAnim's debounce while the fade-in runs.
		isShowingAnim = true;
		LogUtil.dev(TAG, "showMenuAnim()");
		
		Animation luaAnim = new AlphaAnimation(0, 1);
		luaAnim.setDuration(ANIM_DURATION);
		luaAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
						LogUtil.dev(TAG, "showMenuAnim, end");
						if (mSpriteCtrl != null) {
							mSpriteCtrl.startFlash(true);
						}
						if(saveState){
							Config.saveBool(mContext, "key_float_menu_is_show", true);//保存菜单状态。
						}
						if (mMenuCtrl != null && mMenuCtrl.getSelfView() != null) {
							mMenuCtrl.getSelfView().clearAnimation();
						}
						if (mMenuCtrl != null && mMenuCtrl.getRootView() != null) {
							mMenuCtrl.getRootView().clearAnimation();
						}
					isShowingAnim = false;
				}
			});
				
		mMenuCtrl.getSelfView().clearAnimation();
		mMenuCtrl.getSelfView().startAnimation(luaAnim);
		
		
		try {
			synchronized (mWindowManager) {
				// Positioned with force before it is added, so it appears beside the sprite; the
				// sprite layout is pushed because positioning can move the sprite.
				checkViewCtrlPosition(mMenuCtrl, true, false);
				mWindowManager.updateViewLayout(mSpriteCtrl.getView(), mWinParamSprite);
				mWindowManager.addView(mMenuCtrl.getRootView(), mMenuCtrl.getWindowParams());
				mMenuCtrl.getRootView().setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateBadges(false);
		
		mSpriteCtrl.setCheck(true);
	}
	
	private void hideMenuAnim() {
		hideMenuAnim(true);
	}
	
	private void hideMenuAnim(boolean saveState) {
		hideMenuAnim(saveState, null);
	}

	/**
	 * listener runs once the menu is gone, or at once when no menu shows; the hide tasks use it to
	 * start the dim countdown.
	 */
	protected void hideMenuAnim(final boolean saveState, final OnMenuHideFinishListener listener) {
		if(!hasInit()){
			return;
		}
		// Debounce: while an animation runs, a second hide within 210 ms of the last accepted one
		// is dropped, e.g. a click and a hide task arriving close together.
		if(isShowingAnim && System.currentTimeMillis() - lastSetHideTime<200+10){
			return;
		}
		
		if (mMenuCtrl.getMenuSize() <= 0) {
			Log.i("sdk", "小助手菜单没配置，请联系sdk相关人员。");
		}

		// With the assistant set to show, the badge moves back to the sprite.
		updateBadges(isSetShowAssi);

		lastSetHideTime = System.currentTimeMillis();
		
		Animation anim = null;
		if( isShowingMenu()){
			isShowingAnim = true;
			LogUtil.dev(TAG, "hideMenuAnim()");
			anim = new AlphaAnimation(1, 0);
			anim.setDuration(ANIM_DURATION);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						LogUtil.dev(TAG, "hideMenuAnim, end"); 

						// Only the path that still finds the menu attached clears state, restarts
						// the countdown and calls listener.
						if (isShowingMenu()) {
							try {
								synchronized (mWindowManager) {
									if (mMenuCtrl != null && mWindowManager != null && mMenuCtrl.getRootView() != null) {
										mMenuCtrl.getRootView().setVisibility(View.GONE);
										mWindowManager.removeView(mMenuCtrl.getRootView());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (mSpriteCtrl != null) {
								mSpriteCtrl.startFlash(false);
							}
							if (mMenuCtrl != null && mMenuCtrl.getSelfView() != null) {
								mMenuCtrl.getSelfView().clearAnimation();
							}
							if (mMenuCtrl != null && mMenuCtrl.getRootView() != null) {
								mMenuCtrl.getRootView().clearAnimation();
							}
							
							if(saveState){
								Config.saveBool(mContext, "key_float_menu_is_show", false);//保存菜单状态。
							}
							
							isShowingAnim = false;
							startTimeForHide();
							if (listener != null) {
								listener.onHideFinish();
							}
							updateBadges(true);
						}
					}
				});

			// Keeps the menu transparent until it is removed.
			anim.setFillAfter(true);
			
			mMenuCtrl.getSelfView().clearAnimation();
			mMenuCtrl.getSelfView().startAnimation(anim);
			mSpriteCtrl.setCheck(false);
		}
		else{
			if (listener != null) {
				listener.onHideFinish();
			}
		}
	}
	
	/**
	 * Chooses the side of an attached view: an unset direction loads the saved one, defaulting to
	 * right; then a sprite too close to one side forces the other, and the result is saved. E.g.
	 * screen 1080, item 200 and sprite 100 give maxX 780; x 800 selects left, x 150 selects right,
	 * x 400 keeps the saved side.
	 */
	private void checkViewCtrlDir(int screenW, int spriteW, BaseViewCtrl ctrl){
		int itemW = ctrl.getWidth();
		int maxX = screenW - itemW - spriteW;
		int minX = itemW;
		if(ctrl.getDirection() == BaseViewCtrl.DIR_NOT_SET){
			ctrl.setDirection(Config.getInt(mContext, ctrl.getDirTag(), BaseViewCtrl.DIR_RIGHT));
		}
		
		if(mWinParamSprite.x > maxX){
			ctrl.setDirection(BaseViewCtrl.DIR_LEFT);
		}
		else if(mWinParamSprite.x < minX){
			ctrl.setDirection(BaseViewCtrl.DIR_RIGHT);
		}
		Config.saveInt(mContext, ctrl.getDirTag(), ctrl.getDirection());
	}

	/**
	 * 根据悬浮球位置调整附属视图(菜单/欢迎语)的位置, 必要时修正悬浮球位置.
	 */
	private void checkViewCtrlPosition(BaseViewCtrl ctrl, boolean force, boolean isMoving){
		// A missing view has nothing to place; a hidden view is placed only with force.
		if(ctrl == null){
			return;
		}
		if(!ctrl.isShowing() && !force){
			return;
		}
		int ctrlW = ctrl.getWidth();
		int ctrlH = ctrl.getHeight();

		int spriteW = mSpriteCtrl.getSprite().getWidth();
		int spriteH = mSpriteCtrl.getSprite().getHeight();

		// Width falls back from the laid-out size to the layout params to a measure pass, since
		// the sprite may not be laid out yet.
		if(spriteW <=0){
			spriteW = mSpriteCtrl.getSprite().getLayoutParams().width;
			spriteH = mSpriteCtrl.getSprite().getLayoutParams().height;
		}
		if(spriteW <= 0){
			mSpriteCtrl.getSprite().measure(-1, -1);
			spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
			spriteH = mSpriteCtrl.getSprite().getMeasuredHeight();
		}
			
		int screenW = scrW;
		int screenH = scrH;
		// Falls back to display metrics before the first layout.
		if(screenW == 0){
			screenW = mContext.getResources().getDisplayMetrics().widthPixels;
			screenH = mContext.getResources().getDisplayMetrics().heightPixels;
		}
		
		//确定单个气泡的位置
		ctrl.setY(mWinParamSprite.y + spriteH/2 - ctrl.getHeight()/2);

		//确定径向位置
		if(!isMoving){
			// During a drag the side is kept and only changed in the edge cases below.
			checkViewCtrlDir(screenW, spriteW, ctrl);
		}
		// A view on the left needs the sprite at x of at least ctrlW so the view stays on screen.
		if(ctrl.getDirection() == BaseViewCtrl.DIR_LEFT){
			int minX = ctrlW;
			if(mWinParamSprite.x < minX){
				mWinParamSprite.x = minX;
				if(isMoving){
					// A sprite drag into the limit sets x to minX - 1, below the limit, so
					// checkViewCtrlDir flips the view to the right. E.g. ctrlW 200 and a drag to x
					// 150 give x 199, with the menu moved to 199 + spriteW.
					if(mCurTouchView == mSpriteCtrl.getView()){
						mWinParamSprite.x = minX - 1;
						checkViewCtrlDir(screenW, spriteW, ctrl);
					}else{ // 防止其他view拖动引起发生偏移
						// A drag of another view is clamped instead, and the anchor moves to the
						// finger so the sprite does not keep drifting.
						mTouchCtrl.downX = mTouchCtrl.x;
						mTouchCtrl.paramX = mWinParamSprite.x;
					}
				}
			}
			
			if(mWinParamSprite.x > screenW - spriteW){
				mWinParamSprite.x = screenW - spriteW;
			}
			
			// The direction may have flipped just above, so both placements are handled here.
			if(ctrl.getDirection() == BaseViewCtrl.DIR_RIGHT){
				ctrl.setX(mWinParamSprite.x + spriteW);
			}
			else{
				ctrl.setX(mWinParamSprite.x - ctrlW);
			}
		}
		else{
			// Mirror case: a view on the right needs x at most the screen width minus both widths;
			// a sprite drag past it lands one pixel beyond, which flips the view to the left.
			int maxX = screenW - ctrlW - spriteW;
			if(mWinParamSprite.x > maxX){
				mWinParamSprite.x = maxX;
				if(isMoving){
					if(mCurTouchView == mSpriteCtrl.getView()){
						mWinParamSprite.x = maxX + 1;
						checkViewCtrlDir(screenW, spriteW, ctrl);
					}else{ // 防止其他view拖动引起发生偏移
						mTouchCtrl.downX = mTouchCtrl.x;
						mTouchCtrl.paramX = mWinParamSprite.x;
					}
				}
			}
			if(mWinParamSprite.x < 0){
				mWinParamSprite.x = 0;
			}
			if(ctrl.getDirection() == BaseViewCtrl.DIR_LEFT){
				ctrl.setX(mWinParamSprite.x - ctrlW);
			}
			else{
				ctrl.setX(mWinParamSprite.x + spriteW);
			}
		}
		
		// 位置超过屏幕限制时,调整球的位置.
		if (ctrl.isShowing()) {
			// Vertical limits for the sprite that keep the attached view on screen.
			int heighterY = ctrlH > spriteH ? ctrlH : spriteH;
			int maxY = screenH;
			int minY = 0;
			
			// 不同的ctrl,边界处理不同.
			if (ctrl instanceof MenuCtrl) {
				// 菜单的底边线不出屏幕.
				maxY = screenH - heighterY;
			} else if (ctrl instanceof SayHelloCtrl) {
				// HelloCtrl 与球垂直居中对齐, 上下边界按两者高度计算.
				maxY = screenH - heighterY / 2 - spriteH / 2;
				// For a taller greeting centred on the sprite: screen 1920, greeting 300 and
				// sprite 100 give maxY 1720 and minY 100, so at either limit the greeting touches
				// the screen edge.
				minY = ctrlH > spriteH ? ctrlH / 2 - spriteH / 2 : 0;
			}
			if (mWinParamSprite.y > maxY) {
				mWinParamSprite.y = maxY;
				
				//记录手指可移动位置.不记录的话,手指会跟着窗口跑.
				mTouchCtrl.downY = mTouchCtrl.y;
				mTouchCtrl.paramY = mWinParamSprite.y;
			} else if (mWinParamSprite.y < minY) {
				mWinParamSprite.y = minY;
				
				//记录手指可移动位置.
				mTouchCtrl.downY = mTouchCtrl.y;
				mTouchCtrl.paramY = mWinParamSprite.y;
			}
		}
		
		if (ctrl instanceof MenuCtrl) {
			// 菜单与球顶部对齐
			ctrl.setY(mWinParamSprite.y);
		} else {
			// 其他视图与球垂直居中对齐
			ctrl.setY(mWinParamSprite.y + spriteH/2 - ctrl.getHeight()/2);
		}
	}
	
	/**
	 * Pushes the current params for each attached window; a layout failure is caught and printed.
	 */
	private void updateViewLayout(){
		try {
			if( isShowingSprite() ){
				mWindowManager.updateViewLayout(mSpriteCtrl.getView(), mWinParamSprite);
			}
			if( mMenuCtrl != null && mMenuCtrl.isShowing()){
				mWindowManager.updateViewLayout(mMenuCtrl.getRootView(), mMenuCtrl.getWindowParams());
			}
			if(mSayHelloCtrl != null && mSayHelloCtrl.isShowing()){
				mWindowManager.updateViewLayout(mSayHelloCtrl.getRootView(), mSayHelloCtrl.getWindowParams());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the sensor callbacks: a shake shows the sprite when hidenType is not 2, and a flip
	 * and return toggles it when hidenType is 2.
	 */
	private void initSensor() {
		SensorCtrl.getInstance().setOnShakeListener(new SensorCtrl.OnShakeListener() {
				// Count consecutive hides or shows from the flip gesture; each is reset when the
				// other kind occurs.
				int lastShowCnt = 0;
				int lastHideCnt = 0;
				
				@Override
				public void onShake() {
					LogUtil.dev("TAG", "onShake");
					if (mConfigAll == null || mConfigAll.dataProperty == null) {
						return;
					}
					TimeLog.toc("assislog", "onShake");
					
					// Posted 300 ms later on the decor view, so it runs on the UI thread; the
					// Thread object serves only as a Runnable.
					if (mConfigAll.dataProperty.hidenType != 2 && !isShowingSprite() ) {
						((Activity)mContext).getWindow().getDecorView().postDelayed(new Thread(){
							
							@Override
							public void run() {
								vibrator();
								showAnim();
							}
						}, 300L);
						
					}
				}
				
				@Override
				public void onOverturnAndBack() {
					if (mConfigAll == null || mConfigAll.dataProperty == null) {
						return;
					}
					if (mConfigAll.dataProperty.hidenType == 2) {
						boolean isShow = true;
						if (isShowingSprite()) {
							HideBtnCtrl.OnClickShow.closeDialog();
							vibrator();
							hideAnim();
							isShow = false;
							lastShowCnt = 0;
							lastHideCnt++;
						} else  {
							vibrator();
							showAnim();
							lastHideCnt = 0;
							lastShowCnt++;
						}
						
						// After a third hide in a row the sprite is shown again at once, and after
						// a third show it is hidden, with both counters reset.
						if (lastHideCnt > 2) {
							showAnim();
							lastHideCnt = 0;
							lastShowCnt = 0;
						}else if (lastShowCnt > 2) {
							hideAnim();
							isShow = false;
							lastHideCnt = 0;
							lastShowCnt = 0;
						}
						
						SEventLog.record(mContext, "assi", "assi_overturn_" + (isShow ? "1" : "0"), "");
					}
					
				}
			});
	}
	
	/**
	 * control the switch of device vibration
	 */
	public void setEnableVibrateForHideAssi(boolean isEnable){
		mCanVibrate = isEnable;
	}
	
	private void vibrator() {
		if (mCanVibrate) {
			// A 50 ms pulse, only when enabled.
			VibratorCtrl.getInstance().vibrator(50l);
		}
	}
	
	/**Initialization gestures, move sprite*/
	private void initTouch(){
		mMoveGate = Config.dpiToPx(MOVE_GATE);
	}
	
	/**
	 * Reached from the long-press check: vibrates even when vibration is disabled, hides
	 * everything, and shows a hint toast for the first two long presses, counted in the
	 * message_log preferences.
	 */
	private void onLongClick(){
		TimeLog.toc("assislog", "longclick");
		VibratorCtrl.getInstance().vibrator(50L);
		hideAnim();
		SEventLog.record(mContext, "assi", "assi_long_click_sprite", "");
		
		checkOperateInLongClick();
		int cnt = mContext.getSharedPreferences("message_log", Context.MODE_PRIVATE).getInt("assis_long_click_cnt", 0);
		// The count starts at 0, so the toast appears for counts 0 and 1; its text differs when
		// hidenType is 2.
		if (cnt < 2) {
			String msg = "“摇一摇”小助手会再出现哦！";
			if(mConfigAll != null && mConfigAll.dataProperty != null){
				if(mConfigAll.dataProperty.hidenType == 2){
					msg = "“翻一翻”小助手会再出现哦！";
				}
			}
			
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
		cnt++;
		mContext.getSharedPreferences("message_log", Context.MODE_PRIVATE).edit().putInt("assis_long_click_cnt", cnt).commit();
	}
	
	/**
	 * 长按事件中，检查x，y
	 */
	private boolean checkOperateInLongClick(){
		boolean ret = false;
		// Acts only with the sprite within 10 px of the top-left corner. With 3 menu clicks since
		// the last drag it shows a short toast of a fixed string and moves the count to 4; a later
		// long press at 4 turns on dev logging. Returns whether either ran.
		if(mWinParamSprite.x < 10 && mWinParamSprite.y < 10){
			if(operateClickCnt == 3){
				Toast.makeText(mContext, "2.7.0.0", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "a: 2.7.0.0");
				operateClickCnt ++;
				ret = true;
			}
			else if(operateClickCnt == 4){
				Plugin.getInstance().openDevLog(true);//open dev log.
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Restarts the dim task, posted TIME_FOR_ALPHA from now on the sprite view.
	 */
	private void startTimeForAlpha(){
		cancelTimeForAlpha();
		mTimeForAlphaThread = new TimeForAlphaThread();
		isStartTimeForAlpha = true;
		mSpriteCtrl.getView().postDelayed(mTimeForAlphaThread, TIME_FOR_ALPHA);
	}
	
	private TimeForHideThread mTimeForHideThread = null;
	private boolean isStartTimeForHide = false;
	
	/**
	 * 取消待执行的隐藏任务和透明任务.
	 */
	public void cancelTimeForHide() {
		// Also cancels the dim task, so every call restores full alpha.
		if (mTimeForHideThread != null) {
			mTimeForHideThread.isCancel = true;
			mSpriteCtrl.getView().removeCallbacks(mTimeForHideThread);
			mTimeForHideThread = null;
		}

		isStartTimeForHide = false;
		cancelTimeForAlpha();
	}
	
	/**
	 * @effect if set wrong ,inner state can not be change
	 */
	private void setHideAlpha(String val){
		// Empty input keeps the current alpha.
		if(val==null || val.length()==0){
			return;
		}
		
		// Unparsable text leaves -1, which fails the final check and is ignored.
		float alpha=-1;
		try {
			alpha = Float.valueOf(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Clamps into 0.2..1: e.g. 1.5 gives 1, 0.1 gives 0.2, and negative values stay below 0.2
		// and are ignored.
		if (alpha > 1)
			alpha = 1;
		else if (alpha >= 0 && alpha < 0.2)
			alpha = 0.2f;
		
		if (alpha >= 0.2) {
			HIDE_ALPHA = alpha;
		}
	}
	
	/**
	 * 重新启动隐藏计时.
	 */
	public void startTimeForHide() {
		// No countdown while the menu is open; a menu hide restarts it when it completes.
		if (hasInit()) {
			if (isShowingMenu()) {
				mTimeForHideThread = null;
				return;
			}
			
			cancelTimeForHide();
			isStartTimeForHide=true;
			// Posted on the sprite view; with no menu showing the delay is highlightDelay plus
			// TIME_FOR_ALPHA, e.g. 3100 ms right after showAnim and 3000 after that.
			mTimeForHideThread = new TimeForHideThread();
			mSpriteCtrl.getView().postDelayed(mTimeForHideThread,
					isShowingMenu() ? TIME_FOR_HIDE : highlightDelay + TIME_FOR_ALPHA);
			highlightDelay=0;
		}
	}

	private class TimeForHideThread00 extends Thread {
		@Override
		public void run() {
			LogUtil.i(TAG, "check hide");
			if (isShowingMenu()) {
				mTimeForHideThread = null;
				return;
			}
			
			if(!isStartTimeForHide){
				mTimeForHideThread = null;
				return;
			}
			
			isStartTimeForHide = false;
			LogUtil.i(TAG, "set hide");
			OnMenuHideFinishListener listener = null;

			int sideGate = Config.dpiToPx(HIDE_TO_SIDE_GATE);
			int posType = SpriteCtrl.POS_MID;
			int screenW = scrW;
			if (screenW <= 0) {
				screenW = mContext.getResources().getDisplayMetrics().widthPixels;
			}
			int spriteW = mSpriteCtrl.getSprite().getWidth();
			if(spriteW <=0){
				mSpriteCtrl.getView().measure(-1, -1);
				spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
			}
			if (mWinParamSprite.x < sideGate) {
				posType = SpriteCtrl.POS_LEFT;
			} else if (mWinParamSprite.x > screenW - sideGate - spriteW) {
				posType = SpriteCtrl.POS_RIGHT;
			}
			
			checkViewCtrlPosition(mMenuCtrl, true, true);
			mSpriteCtrl.setSpritePosType(posType);
			if (posType != SpriteCtrl.POS_LEFT && posType != SpriteCtrl.POS_RIGHT) {
				if (isShowingMenu()) {
					listener = new OnMenuHideFinishListener() {
							@Override
							public void onHideFinish() {
								startTimeForAlpha();
							}
						};
				} else {
					mSpriteCtrl.setAlpha(HIDE_ALPHA);
				}
			} else {
				spriteW = mSpriteCtrl.getSprite().getLayoutParams().width;
				if(spriteW <= 0){
					mSpriteCtrl.getView().measure(-1, -1);
					spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
				}
				if (posType == SpriteCtrl.POS_LEFT) {
					mWinParamSprite.x = 0;
				} else if (posType == SpriteCtrl.POS_RIGHT) {
					mWinParamSprite.x = screenW - spriteW;
				}
				/**reset the X position*/
				updateViewLayout();

				listener = new OnMenuHideFinishListener() {
						@Override
						public void onHideFinish() {
							startTimeForAlpha();
						}
					};
			}
			mTimeForHideThread = null;

			hideMenuAnim(false, listener);
		}
	}

	/**
	 * The idle hide task, run on the UI thread through postDelayed. It returns while a menu or
	 * greeting shows or when not armed; otherwise it finds the sprite's side and either dims it
	 * mid-screen or snaps it to the edge with a slide-out and slide-back, then closes any menu.
	 */
	private class TimeForHideThread extends Thread {
		private boolean isCancel = false;
		@Override
		public void run() {
			if(isCancel){
				return;
			}
			if (isShowingMenu()) {
				mTimeForHideThread = null;
				return;
			}
			
			if(mSayHelloCtrl != null && mSayHelloCtrl.isShowing()){
				mTimeForHideThread = null;
				return;
			}
			
			if(!isStartTimeForHide){
				mTimeForHideThread = null;
				return;
			}
			
			isStartTimeForHide = false;
			OnMenuHideFinishListener listener = null;

			// Side test: if the gate converts to 60 px, then with screen 1080 and sprite 150 an x
			// below 60 is left and an x above 870 is right.
			int sideGate = Config.dpiToPx(HIDE_TO_SIDE_GATE);
			int posType = SpriteCtrl.POS_MID;
			int screenW = scrW;
			if (screenW <= 0) {
				screenW = ((Activity)mContext).getWindow().getDecorView().getWidth();
			}
			if (screenW <= 0) {
				screenW = mContext.getResources().getDisplayMetrics().widthPixels;
			}
			int spriteW = mSpriteCtrl.getSprite().getWidth();
			if(spriteW <=0){
				mSpriteCtrl.getView().measure(-1, -1);
				spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
			}
			if (mWinParamSprite.x < sideGate) {
				posType = SpriteCtrl.POS_LEFT;
			} else if (mWinParamSprite.x > screenW - sideGate - spriteW) {
				posType = SpriteCtrl.POS_RIGHT;
			}
			
			checkViewCtrlPosition(mMenuCtrl, false, true);
			float[] fs = {0f, 0f, 0f, 0f};
			float[] param;
			// 贴边时先向屏幕外滑出, 再滑回
			if (posType == SpriteCtrl.POS_LEFT) {
				param = new float[]{0f, -1f, -1f, 0f};
			} else {
				param = new float[]{0f, 1f, 1f, 0f};
			}
			final float[] paramFinal = param;
			if (posType != SpriteCtrl.POS_LEFT && posType != SpriteCtrl.POS_RIGHT) {
				if (isShowingMenu()) {
					listener = new OnMenuHideFinishListener() {
							@Override
							public void onHideFinish() {
								startTimeForAlpha();
							}
						};
				} else {
					// Mid-screen with no menu: dim at once.
					mSpriteCtrl.setAlpha(HIDE_ALPHA);
				}
			} else {
				final int posTypeFinal = posType;
				final int screenWFinal = screenW;
				// A 400 ms slide-out with touch disabled; at its end the sprite gets its side
				// pose, is snapped again and slides back over 500 ms, after which touch is
				// re-enabled and the event log flushed.
				TranslateAnimation ta = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, param[0], Animation.RELATIVE_TO_SELF, param[1],
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				ta.setDuration(400);
				ta.setRepeatCount(0);
				ta.setInterpolator(new AccelerateDecelerateInterpolator());
				ta.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							mSpriteCtrl.setTouchEnable(false);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if (mSpriteCtrl != null) {
								mSpriteCtrl.setSpritePosType(posTypeFinal);
							}
							TranslateAnimation slideBack = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF, paramFinal[2], Animation.RELATIVE_TO_SELF, paramFinal[3],
									Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
							slideBack.setDuration(500);
							slideBack.setRepeatCount(0);
							slideBack.setInterpolator(new AccelerateDecelerateInterpolator());
							slideBack.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										if (mSpriteCtrl != null) {
											mSpriteCtrl.setTouchEnable(true);
										}
										SEventLog.sendWithCheckLastSend(mContext);
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
							if (mSpriteCtrl != null && mWinParamSprite != null
									&& mSpriteCtrl.getSprite() != null && mSpriteCtrl.getView() != null) {
								int spriteW = mSpriteCtrl.getSprite().getLayoutParams().width;
								if(spriteW <= 0){
									mSpriteCtrl.getView().measure(-1, -1);
									spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
								}
								if (posTypeFinal == SpriteCtrl.POS_LEFT) {
									mWinParamSprite.x = 0;
								} else if (posTypeFinal == SpriteCtrl.POS_RIGHT) {
									mWinParamSprite.x = screenWFinal - spriteW;
								}
								updateViewLayout();
								if (mSpriteCtrl.getBadgeView() == null) {
									mSpriteCtrl.getSprite().clearAnimation();
									mSpriteCtrl.getSprite().startAnimation(slideBack);
								} else {
									// With a badge, the badge's parent moves, so sprite and badge
									// slide together.
									View v = (View) mSpriteCtrl.getBadgeView().getParent();
									v.startAnimation(slideBack);
								}
							}
						}
					});
				// The window is snapped to the edge before the slide starts.
				if (posTypeFinal == SpriteCtrl.POS_LEFT) {
					mWinParamSprite.x = 0;
				} else if (posTypeFinal == SpriteCtrl.POS_RIGHT) {
					mWinParamSprite.x = screenWFinal - spriteW;
				}
				/**reset the X position*/
				updateViewLayout();
				if (mSpriteCtrl.getBadgeView() == null) {
					mSpriteCtrl.getSprite().clearAnimation();
					mSpriteCtrl.getSprite().startAnimation(ta);
				} else {
					View v = (View) mSpriteCtrl.getBadgeView().getParent();
					v.startAnimation(ta);
				}
			}
			mTimeForHideThread = null;

			// With no menu showing the listener runs at once, starting the dim countdown in the
			// edge case; mid-screen passes null because the sprite is already dim.
			hideMenuAnim(false, listener);
		}
	}
	
	/**
	 * Called when a fling stops at a side: posts the hide task with no delay, unless a menu or
	 * greeting is showing.
	 */
	private void hideImmediatelyInSide(){
		if(hasInit() == false){
			return;
		}

		if(isShowingMenu()){
			mTimeForHideThread = null;
			return;
		}
		if(mSayHelloCtrl != null && mSayHelloCtrl.isShowing()){
			mTimeForHideThread = null;
			return;
		}
			
		cancelTimeForHide();
		isStartTimeForHide = true;
		mTimeForHideThread = new TimeForHideThread();
		mSpriteCtrl.getView().postDelayed(mTimeForHideThread, isShowingMenu() ? TIME_FOR_HIDE : 0);
	}
	
	private void hideSideImmediately(){
		int sideGate = Config.dpiToPx(HIDE_TO_SIDE_GATE);
		int posType = SpriteCtrl.POS_MID;
		int screenW = scrW;
		if (screenW <= 0) {
			screenW = ((Activity)mContext).getWindow().getDecorView().getWidth();
		}
		
		if (screenW <= 0) {
			screenW = mContext.getResources().getDisplayMetrics().widthPixels;
		}
		int spriteW = mSpriteCtrl.getSprite().getWidth();
		if(spriteW <=0){
			mSpriteCtrl.getView().measure(-1, -1);
			spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
		}
		if (mWinParamSprite.x < sideGate) {
			posType = SpriteCtrl.POS_LEFT;
		} else if (mWinParamSprite.x > screenW - sideGate - spriteW) {
			posType = SpriteCtrl.POS_RIGHT;
		}
		checkViewCtrlPosition(mMenuCtrl, false, true);
		
		if (posType == SpriteCtrl.POS_LEFT || posType == SpriteCtrl.POS_RIGHT) {
			mSpriteCtrl.setSpritePosType(posType);
			spriteW = mSpriteCtrl.getSprite().getLayoutParams().width;
			if(spriteW <= 0){
				mSpriteCtrl.getView().measure(-1, -1);
				spriteW = mSpriteCtrl.getSprite().getMeasuredWidth();
			}
			if (posType == SpriteCtrl.POS_LEFT) {
				mWinParamSprite.x = 0;
			} else if (posType == SpriteCtrl.POS_RIGHT) {
				mWinParamSprite.x = screenW - spriteW;
			}
			Log.i(TAG, "screenW = "+screenW+", spriteW = "+spriteW+", mWinParamSprite.x = "+mWinParamSprite.x);
			updateViewLayout();
		}
	}
	
	public void onResume() {
		Log.i(TAG, "assi, onResume");
		
		// Re-runs showAnim only when the sprite is still attached, refreshing badge, highlight and
		// greeting or menu.
		if(isShowingSprite()){
			showAnim();
		}
	}
	
	/**
	 * 获取悬浮球的位置信息,用于后续信息上报.
	 * 记录样式,X-Y , 用"-"隔开的X,Y XY均为比例,小数点后两位.如:0.67-0.12
	 */
	private String getSpritePositonStr() {
		// Position as a fraction of the travel range; e.g. x 490, screen 1080 and sprite 100 give
		// 0.50.
		float rx = mWinParamSprite.x * 1.0f / (scrW - mSpriteCtrl.getSprite().getWidth());
		float ry = mWinParamSprite.y * 1.0f / (scrH - mSpriteCtrl.getSprite().getHeight());
		
		String xyStr = String.format("%.2f-%.2f", rx, ry);
		
		return xyStr;
	}

	private View mCurTouchView = null;// 当前的view

	/** The sprite whether there are other movement **/
	private boolean hasMove = false;

	private MenuCtrl.CheckMovedListener mCheckMovedListener = new MenuCtrl.CheckMovedListener() {
		@Override
		public boolean hasMoved() {
			return hasMove;
		}
	};

	/**
	 * Ignored after a drag or long press; while a greeting is pending a click only removes it,
	 * otherwise it toggles the menu and logs the new state with the sprite position.
	 */
	private View.OnClickListener mSpriteOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasMove) return;

            if (isNeedShowSayHello) {
                if (mSayHelloCtrl != null) {
                    isNeedShowSayHello = false;
                    mSayHelloCtrl.hide();
                    mSayHelloCtrl = null;
                }
            } else {
                boolean isShowMenu = isShowingMenu();
                showMenu(!isShowMenu);
                operateClickCnt++;
                checkViewCtrlPosition(mMenuCtrl, true, false);
                updateViewLayout();
                // 记录开关小助手菜单的点击事件
                SEventLog.record(mContext, "assi", "asc_" + (isShowMenu ? "0" : "1"), "" + getSpritePositonStr());
            }
        }
    };

	private interface OnMenuHideFinishListener{
		/** Host action finished accept callback **/
		public void onHideFinish();
	}
	
	
	/* 缩放 + 透明的显示/隐藏动画 */
	private Animation createAnimShow(boolean isShow/*true*/, int dir){
		float[] param;
		if(isShow){
			param = new float[]{0.2f, 1.0f, 0.2f, 1.0f, 0.0f, 0.25f, 0.1f, 1.0f};
			if(dir == BaseViewCtrl.DIR_LEFT){
				param = new float[]{0.2f, 1.0f, 0.2f, 1.0f, 1.0f, 0.25f, 0.1f, 1.0f};
			}
		}
		else{
			param = new float[]{1.0f, 0.2f, 1.0f, 0.2f, 0.0f, 0.25f, 1.0f, 0.1f};
			if(dir == BaseViewCtrl.DIR_LEFT){
				param = new float[]{0.2f, 1.0f, 0.2f, 1.0f, 1.0f, 0.25f, 0.1f, 1.0f};
			}
		}
		
		AnimationSet set = new AnimationSet(false);
		
		ScaleAnimation ta = new ScaleAnimation(param[0], param[1], param[2], param[3],
				Animation.RELATIVE_TO_SELF,param[4], Animation.RELATIVE_TO_SELF, param[5]);
		ta.setDuration(200);
		set.addAnimation(ta);
		
		AlphaAnimation aa = new AlphaAnimation(param[6], param[7]);
		aa.setDuration(200);
		set.addAnimation(aa);
		
		return set;
	}
	
	private Animation createAnimAlpha(boolean isShow/*true*/){
		float[] param;
		if(isShow){
			param = new float[]{0.1f, 1.0f};
		}
		else{
			param = new float[]{1.0f, 0.1f};
		}
		
		
		AlphaAnimation aa = new AlphaAnimation(param[0], param[1]);
		aa.setDuration(200);
		
		return aa;
	}
	
	private String mCurBadgeText = null;
	/**
	 * Zero or less stores an empty text; e.g. 5 gives 5 and 120 gives 99+.
	 */
	public void setOcsMsgNum(int cnt){
		if(cnt <= 0){
			mCurBadgeText = "";
		}
		else{
			String txt = numToFriendlyText(cnt);
			mCurBadgeText = txt;
		}
		updateBadges(!isShowingMenu());
	}
	
	/**
	 * Menu badges always show the stored count; the sprite shows the menu's summary text only when
	 * isShowInSprite, e.g. with the menu closed.
	 */
	private void updateBadges(boolean isShowInSprite){
		BadgeView[] badges = mMenuCtrl.getBadgeViews(Icons.SHOW_OCS);
		for(BadgeView badge : badges){
			MenuCtrl.showBadge(badge, mCurBadgeText);
		}
		if(isShowInSprite){
			mSpriteCtrl.showBadge(mMenuCtrl.getBadgeTextForSprite());
		}
		else{
			mSpriteCtrl.showBadge(MenuCtrl.TEXT_NOT_SHOW);
		}
	}
	
	/**
	 * 清除掉临时计数器
	 */
	public void clearTempUserBadge(){
		if(mMenuCtrl != null){
			BadgeView[] badges = mMenuCtrl.getBadgeViews(Icons.WEB_USER);
			for(BadgeView badge : badges){
				MenuCtrl.showBadge(badge, MenuCtrl.TEXT_NOT_SHOW);
			}

			updateBadges(!isShowingMenu());
		}
	}

	/**
	 * Below 99 the number itself; 99 and above give 99+.
	 */
	private String numToFriendlyText(int num){
		String txt;
		if(num <= 0){
			txt = "0";
		}
		else{
			if(num < 99){
				txt = "" + num;
			}
			else{
				txt = "99+";
			}
		}
		return txt;
	}
	
	/**
	 * Saved coordinates win; otherwise the config defaults are scaled from full-screen space to
	 * the sprite's travel range. E.g. defaultX 1080 on a 1080 screen with a 100 px sprite gives
	 * 980, which keeps the sprite on screen.
	 */
	private void loadXY(WindowManager.LayoutParams windowParams){
		int defaultX = 100;
		int defaultY = 200;
		if(mConfigAll != null){
			if(mConfigAll.dataProperty != null){
				defaultX = mConfigAll.dataProperty.defaultX;
				defaultY = mConfigAll.dataProperty.defaultY;
				
				int sw = mSpriteCtrl.getSprite().getLayoutParams().width;
				int sh = mSpriteCtrl.getSprite().getLayoutParams().height;
				defaultX = (int) (defaultX * 1.0 / Config.screenWidth * (Config.screenWidth - sw));
				defaultY = (int) (defaultY * 1.0 / Config.screenHeight * (Config.screenHeight - sh));
			}
		}
		windowParams.x = Config.getInt(mContext, "key_float_menu_x", defaultX);
		windowParams.y = Config.getInt(mContext, "key_float_menu_y", defaultY);
		
	}
	
	/**
	 * Saved after each drag under the same keys that loadXY reads.
	 */
	public void saveXY(){
		Config.saveInt(mContext, "key_float_menu_x", mWinParamSprite.x);
		Config.saveInt(mContext, "key_float_menu_y", mWinParamSprite.y);
	}
}
