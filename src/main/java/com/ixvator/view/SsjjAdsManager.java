/*
 * Static entry point that stores the app keys, context and screen size, then builds ad views and
 * shows them in a single full-window transparent dialog. init must succeed first, because every
 * loader, dialog and view is built from the stored context. Full-screen and pause-screen ads are
 * wrapped in a dialog that is created only when none exists, faded in over 200 ms, and faded out
 * before being dismissed. Loaders are cached per ad type. The dialog, its pending content, the
 * listener and the auto-dismiss timer are shared static state.
 */
package com.ixvator.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvator.net.AdsUtil;
import com.ixvator.net.ScreenUtil;
import com.ixvator.vo.Ration;

import java.util.Timer;

public class SsjjAdsManager {
	private static final String TAG = "ssjj_ads";

	/**
	 * 广告类型：滚屏广告
	 */
	public static final int ADS_TYPE_BANNER = 0;

	/**
	 * 广告类型：全屏广告
	 */
	public static final int ADS_TYPE_FULL_SCREEN = 1;

	/**
	 * 广告类型：暂停广告
	 */
	public static final int ADS_TYPE_PAUSE_SCREEN = 2;

	/**
	 * 暂未对外开放的广告类型
	 */
	protected static final int ADS_TYPE_DYNAMIC_EXPAND = 3;
	/**
	 * showAds has no branch for this type, so passing it does nothing.
	 */
	protected static final int ADS_TYPE_RICH_MEDIA = 4;

	/**
	 * 目前支持的广告类型数量
	 */
	protected static final int ADS_TYPE_COUNT = 5;

	/**
	 * 返回用户在应用中设置的key
	 */
	protected static String getIdKey() {
		// Returns the initial value until init accepts both keys.
		return mIdKey;
	}

	protected static String getAppkey() {
		return mAppkey;
	}

	protected static boolean getTestMode() {
		return mTestMode;
	}

	protected static ScreenUtil.Screen getScreen() {
		return mScreen;
	}

	/**
	 * Written only by init, after both keys pass validation.
	 */
	private static String mIdKey = "";
	private static String mAppkey = "";
	private static boolean mTestMode = false;
	/**
	 * Null until init runs; getLoader, showDialog and the ad views all build on it.
	 */
	private static Context mContext;
	private static ScreenUtil.Screen mScreen;

	protected static Drawable btnCloseDrawable = null;

	/**
	 * 释放资源
	 */
	public static void release() {
		AdsUtil.release();
	}

	/**
	 * 初始化
	 */
	public static void init(Context context, String idKey, String appkey) {
		// Keys that are null, empty or only whitespace are rejected; for example "  " trims to
		// length 0, so init logs and returns without changing any state.
		if (idKey == null || idKey.trim().length() == 0) {
			Log.e(TAG, "输入的 idKey 无效！");
			return;
		}
		if (appkey == null || appkey.trim().length() == 0) {
			Log.e(TAG, "输入的 appKey 无效！");
			return;
		}
		mContext = context;
		// A Context that is not an Activity throws ClassCastException here, after mContext has
		// already been assigned.
		Activity activity = (Activity) context;
		AdsUtil.getDensity(activity);

		AdsUtil.init(activity);

		mIdKey = idKey;
		mAppkey = appkey;
		mScreen = ScreenUtil.getScreenPix(activity);
	}

	public static void setButtonCloseImage(Drawable d) {
		btnCloseDrawable = d;
	}

	/**
	 * 隐藏广告显示，模拟用户点击关闭按钮
	 */
	public static void hideAds() {
		// Has no effect when no dialog is showing.
		hideDialogWithAnim();
	}

	static void hideDialog() {
		hideDialogWithAnim();
	}

	/**
	 * At most one ad dialog at a time. It is cleared by dismissDialog and by the dismiss listener,
	 * and DismissTask reads it from the timer thread.
	 */
	static Dialog mDialog = null;
	/**
	 * Content for the next dialog when showDialog is given null; the full-screen path sets it.
	 */
	private static View mContentView = null;
	private static void showDialogWithAnim() {
		if (mDialog != null) {
			// The decor view's first child holds the dialog content, so only the ad fades while
			// the decor stays transparent.
			View view = ((ViewGroup) (mDialog.getWindow().getDecorView()))
					.getChildAt(0);
			AlphaAnimation am = new AlphaAnimation(0.1f, 1.0f);
			am.setDuration(200);
			am.setAnimationListener(new Animation.AnimationListener() {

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
			view.startAnimation(am);
		}
	}

	private static void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Cleared even when no dialog exists, so a later null-content showDialog cannot reuse a
		// stale view.
		mContentView = null;
	}

	private static void hideDialogWithAnim() {
		if (mDialog != null) {
			View view = ((ViewGroup) (mDialog.getWindow().getDecorView()))
					.getChildAt(0);
			// Fades from fully opaque to invisible over 200 ms; the dialog stays open until the
			// animation ends.
			AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
			am.setDuration(200);
			am.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Dismissing fires the dismiss listener, which notifies the app and clears
					// mDialog again.
					dismissDialog();
				}
			});
			view.startAnimation(am);
		}
	}

	/**
	 * Replaced by each show call; null means no dismiss callback.
	 */
	private static OnSsjjAdsListener mOnSsjjAdsListener = null;

	private static void showDialog(int theme) {
		showDialog(null, theme, false);
	}

	private static void setDialogContentView(View view) {
		mContentView = view;
	}

	private static void showDialog(View contentView, int theme,
			boolean isNoWindowBg) {
		// While a dialog exists the call does nothing, so new content is not displayed until the
		// old dialog is gone.
		if (mDialog == null) {
			mDialog = new SsjjDialog(mContext, theme);
			// Explicit content wins. The full-screen path passes null, so the frame stored by
			// setDialogContentView is used.
			View view = (contentView == null ? mContentView : contentView);
			mDialog.setContentView(view);
			Window window = mDialog.getWindow();
			if (isNoWindowBg) {
				window.setBackgroundDrawable(null);
			}
			window.getDecorView().setBackgroundColor(Color.TRANSPARENT);// 导航条上面,dialog之下的Panel
			// Runs on every dismissal, so the listener is told and mDialog is cleared even when
			// something other than dismissDialog closes the dialog.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mOnSsjjAdsListener != null) {
						mOnSsjjAdsListener.onDismiss();
					}
					mDialog = null;
				}
			});
			mDialog.show();
			// Fades the content in from 0.1 opacity right after the dialog appears.
			showDialogWithAnim();

			// 调整dialog背景大小
			WindowManager.LayoutParams attrs = window.getAttributes();
			// Stretches the window to fill the screen, centred and with no margins.
			attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
			attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
			attrs.gravity = Gravity.CENTER;
			attrs.horizontalMargin = 0;
			attrs.verticalMargin = 0;
			window.setAttributes(attrs);
		}
	}

	/**
	 * One slot for each type, 0 to 4; getLoader throws ArrayIndexOutOfBoundsException for any
	 * other value.
	 */
	private static SsjjAdsLoader[] mLoaders = new SsjjAdsLoader[ADS_TYPE_COUNT];

	private static SsjjAdsLoader getLoader(int type) {
		// Built lazily with the current context; a later init does not replace loaders that
		// already exist.
		if (mLoaders[type] == null) {
			mLoaders[type] = new SsjjAdsLoader(mContext, type);
		}
		return mLoaders[type];
	}

	/**
	 * 由应用控制预加载广告
	 * @param adsType
	 */
	public static void preLoadAds(int adsType) {
		// Both calls reach the same cached loader, and the flag is set before loading starts.
		getLoader(adsType).setPreLoad(false);
		getLoader(adsType).preLoadAds();
	}

	/**
	 * 显示特定类型广告
	 * @param adsType 广告类型。{@link #ADS_TYPE_FULL_SCREEN},
	 * {@link #ADS_TYPE_PAUSE_SCREEN}
	 */
	public static void showAds(int adsType) {
		showAds(adsType, null);
	}

	/**
	 * 显示特定类型广告
	 * @param adsType 广告类型。{@link #ADS_TYPE_FULL_SCREEN},
	 * {@link #ADS_TYPE_PAUSE_SCREEN}
	 * @param listener
	 */
	public static void showAds(int adsType, OnSsjjAdsListener listener) {
		// Types 0 and 4 match no case, so nothing is shown and the listener is not stored.
		switch (adsType) {
		case ADS_TYPE_FULL_SCREEN:
			showFullScreenAds(listener);
			break;
		case ADS_TYPE_PAUSE_SCREEN:
			showPauseScreenAds(listener);
			break;
			// 暂未对外开放的广告类型
		case ADS_TYPE_DYNAMIC_EXPAND:
			showDynamicExpandAds(listener);
			break;

		}
	}

	/**
	 * Set by setDismissDelay, cleared by DismissTask when it fires, and cancelled when a
	 * full-screen ad is clicked.
	 */
	static Timer mTimerDismiss = null;
	int i = 3;

	private static void setDismissDelay(long delay) {
		// Cancelling the previous timer leaves one pending auto-dismiss. For example,
		// setDismissDelay(5000) runs DismissTask on a daemon timer thread after 5 s, and that task
		// posts the hide to the UI thread.
		if (mTimerDismiss != null) {
			mTimerDismiss.cancel();
		}
		mTimerDismiss = new Timer(true);
		mTimerDismiss.schedule(new DismissTask(), delay);
	}

	private static void showFullScreenAds(OnSsjjAdsListener listener) {
		mOnSsjjAdsListener = listener;
		SsjjAdsView adView = new SsjjAdsView(mContext) {
			@Override
			protected void onShow() {
				// Null content makes showDialog use mContentView, so setDialogContentView must run
				// before adView.show.
				showDialog(null, 0, true);
			}

			@Override
			protected boolean onHide() {
				hideDialog();
				return true;
			}

			@Override
			protected boolean onGotoAds(SsjjAdsView adView, Ration ration) {
				// Cancelling the timer stops a later auto-dismiss from firing after the user has
				// clicked through.
				if (mTimerDismiss != null) {
					// 点广告则不读秒关闭
					mTimerDismiss.cancel();
				}
				hideDialog();
				return false;
			}
		};

		FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pp.gravity = Gravity.CENTER;
		adView.setLayoutParams(pp);
		adView.setSsjjAdsLoader(getLoader(ADS_TYPE_FULL_SCREEN));
		adView.setOnSsjjAdsListener(mOnSsjjAdsListener);

		adView.setCloseBtnSize(28, 28);
		adView.setCloseBtnPadding(0, 0, 0, 0);
		adView.setAdCrop(true);

		FrameLayout f = new FrameLayout(mContext);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		f.setLayoutParams(p);
		f.addView(adView);
		// Stored before adView.show so that onShow finds the frame.
		setDialogContentView(f);

		// 启动广告视图
		adView.show();
	}

	/**
	 * 内部使用的静态api，请勿调用
	 */
	public static void initSsjjAdsView(SsjjAdsView adView, int type) {
		// Attaches the shared cached loader, so all views of one type use a single loader.
		SsjjAdsLoader loader = getLoader(type);
		adView.setSsjjAdsLoader(loader);
	}

	private static void showPauseScreenAds(OnSsjjAdsListener listener) {
		mOnSsjjAdsListener = listener;
		final SsjjPauseScreenFrameView frame = new SsjjPauseScreenFrameView(
				mContext);
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frame.setLayoutParams(pp);
		final SsjjAdsView adView = new SsjjAdsView(mContext) {
			@Override
			protected void onShow() {
				// The frame is passed directly and the window background is kept, so mContentView
				// is not used here.
				showDialog(frame, 0, false);
			}

			@Override
			protected boolean onHide() {
				hideDialog();
				return true;
			}

			@Override
			protected boolean onGotoAds(SsjjAdsView adView, Ration ration) {
				hideDialog();
				return false;
			}
		};
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adView.setOnSsjjAdsListener(mOnSsjjAdsListener);
		frame.mAdsLayout.addView(adView);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button moves to the next ad and the right button to the previous one,
				// with the rotation timer restarted first; the middle button opens the current ad.
				if (v == frame.mBtnLeft) {
					adView.restartTimer();
					adView.showNext();
				} else if (v == frame.mBtnRight) {
					adView.restartTimer();
					adView.showPrevious();
				} else if (v == frame.mBtnMid) {
					adView.gotoAds();
				}
			}
		};
		frame.mBtnLeft.setOnClickListener(onClick);
		frame.mBtnRight.setOnClickListener(onClick);
		frame.mBtnMid.setOnClickListener(onClick);

		// With fewer than two ads both arrow buttons are hidden; the middle button stays.
		if (adView.getAdsCount() < 2) {
			frame.mBtnLeft.setVisibility(View.GONE);
			frame.mBtnRight.setVisibility(View.GONE);
		}

		SsjjAdsLoader loader = getLoader(ADS_TYPE_PAUSE_SCREEN);
		// Pause-screen resources are loaded into the frame before the loader is attached and the
		// view is started.
		loader.loadPauseScreenRes(frame);
		adView.setSsjjAdsLoader(loader);

		// 启动广告视图
		adView.show();
	}

	private static void showDynamicExpandAds(OnSsjjAdsListener listener) {
		// The view is added to the activity's content root instead of a dialog, so mContext must
		// be an Activity.
		final ViewGroup contentView = (ViewGroup) ((Activity) mContext)
				.getWindow().findViewById(android.R.id.content);
		SsjjDynamicView view = new SsjjDynamicView(mContext) {
			@Override
			protected void onDismiss() {
				stopThread();
				// Stops the view's thread, then removes the view from the content root it was
				// added to.
				contentView.removeView(this);
			}

			@Override
			protected void onShowAds() {
				new Ration();
				// Each time onShowAds runs, a fixed page opens in a new web view dialog.
				String url = "http://ads.example/game.php?id=2132";
				SsjjWebViewDialog webView = new SsjjWebViewDialog();
				webView.show(SsjjAdsManager.mContext, url);
			}
		};
		FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(pp);
		contentView.addView(view);
	}
}
