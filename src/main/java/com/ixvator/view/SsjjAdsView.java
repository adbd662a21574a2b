/*
 * Shows a rotating banner of ad images inside a ViewFlipper, with a close button in the top-right
 * corner. show() starts a SsjjAdsLoader, and its JSON callback hands back a list of Ration
 * entries. fillAds then builds one ImageView page per entry, adds the close button once and
 * requests every image. Each image result arrives through mOnLoadAdsImageListener. The first
 * bitmap reveals the view, starts the flip timer and records an impression, while a run of null
 * results as long as the list reports a failure. A daemon Timer posts each flip to the UI thread
 * and is stopped on hide and on detach.
 */
package com.ixvator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixvator.net.AdsUtil;
import com.ixvator.view.SSjjAdsAnimation.AnimItem;
import com.ixvator.vo.Ration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts a ViewFlipper of ad images. It stays GONE (INVISIBLE once shown with an animation) until
 * the first image arrives, and it flips every ANIM_INTERVAL ms when sliding is on and there are at
 * least two ads.
 */
public class SsjjAdsView extends FrameLayout {
	private static final String TAG = "SsjjAdsView";

	/** 翻页间隔时间5秒 */
	private static final int ANIM_INTERVAL = 5000;

	private ViewFlipper mViewFlipper;

	/**
	 * Rows are picked by SSjjAdsAnimation.ANIM_NEXT or ANIM_PREV, and each row lists AnimItem
	 * pairs; getAnimItem bounds its index by the size of row 0 for both rows.
	 */
	private ArrayList<SSjjAdsAnimation.AnimItem>[] mAnimList = null;
	/** 动画显示类型，默认100000 */
	private int mAnimType = SSjjAdsAnimation.ANIM_TYPE_RANDOM;

	/**
	 * Seeded with the clock; chooses the animation and the direction whenever mAnimType lies past
	 * the animation list.
	 */
	private Random mRandom = new Random(System.currentTimeMillis());

	/** 是否显示滑动 */
	private boolean mIsShowSlide = true;

	private OnSsjjAdsListener mOnSsjjAdsListener = null;

	/** 轮播广告定时器 */
	private Timer mTimer = null;

	/** 广告列表 */
	private List<Ration> mRationList = new ArrayList<Ration>();

	/** 返回null个数 */
	private int mAdsImageNullCount = 0;

	/** 广告图片是否剪切，默认false，不剪切 */
	private boolean mIsCrop = false;

	/**
	 * 广告图片加载监听
	 */
	private AdsUtil.OnLoadImageCompleteListener mOnLoadAdsImageListener = new AdsUtil.OnLoadImageCompleteListener() {
		@Override
		public void onComplete(Bitmap bitmap, Object backResult) {
			// A null bitmap only adds to the failure count, and its page stays without an image.
			if (bitmap == null) {
				mAdsImageNullCount++;
				
				// The failure fires once null results reach the number of entries, e.g. three
				// rations and three null callbacks; a bitmap that arrives does not lower the
				// count, and only fillAds resets it.
				if (mAdsImageNullCount >= mRationList.size()) {
					if (mOnSsjjAdsListener != null) {
						mOnSsjjAdsListener.onShowFailed();
						mSsjjAdsLoader.setPreLoad(false);
					}
				}
			} else {
				Ration ration = (Ration) backResult;
				// initPages set ration.index to the page's position in the flipper, so this finds
				// the page built for this entry.
				ImageView iv = (ImageView) mViewFlipper.getChildAt(ration.index);

				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
				
				// Only the first image reveals the view: it switches to that page so an empty page
				// is not shown first, then doShow starts the timer and counts the impression.
				// Later images just fill their pages.
				if (!isShow()) {
					mViewFlipper.setDisplayedChild(ration.index);
					
					doShow();
				}
			}
		}
	};

	/** 关闭按钮是否显示，默认显示 */
	private int mCloseButtonVisibility = View.VISIBLE;

	/**
	 * Close button size in dp, turned into pixels when the button is created or resized.
	 */
	private int mWidthDp = 18;
	private int mHeightDp = 18;

	/**
	 * Padding in dp of the frame that wraps the close button; that frame has the same click
	 * listener, so the padded area also closes the ad.
	 */
	private int mLeftDp = 10;
	private int mTopDp = 7;
	private int mRightDp = 7;
	private int mBottomDp = 10;

	/** 关闭按钮布局 */
	private FrameLayout mLayoutBtnClose = null;

	/** 关闭按钮 */
	private ImageButton mBtnClose;

	/**
	 * Made in loadAds when none was set; used for impression counts and the preload flag.
	 */
	private SsjjAdsLoader mSsjjAdsLoader = null;

	private OnClickListener mAdsOnClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the Ration that initPages attached to this page.
			Ration ration = (Ration) view.getTag();
			gotoAds(ration);
		}
	};

	private OnClickListener mBtnCloseOnClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			hide();
		}
	};

	public SsjjAdsView(Context context) {
		super(context);

		init();
	}

	public SsjjAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// 默认不显示
		setVisibility(View.GONE);

		// 初始化控件
		initView();

		// 界面显示动画列表
		initAnim();
	}

	private void initView() {
		setPadding(0, 0, 0, 0);

		// The flipper is the first child, so the close button frame added later draws above it.
		mViewFlipper = new ViewFlipper(this.getContext());
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		mViewFlipper.setLayoutParams(params);

		addView(mViewFlipper);
	}

	/**
	 * 设置广告界面显示动画类型
	 * 
	 * @param animType
	 */
	public void setAdsAnimType(final int animType) {
		mAnimType = animType;
	}

	private void initAnim() {
		mAnimList = SSjjAdsAnimation.getInstance().getAnimList();
	}

	/**
	 * A type past the last animation of a row, such as the default 100000, picks a random item and
	 * a random direction. A negative type returns null, meaning no animation.
	 */
	private AnimItem getAnimItem(boolean isNext) {
		// Worked cases with 4 items per row: the default 100000 picks index 0 to 3 at random and
		// also replaces isNext with a random direction. Type 2 returns item 2 of the requested
		// row. -1 returns null, and showNextOrPrev then keeps whatever animations the flipper
		// already has.
		int animType = mAnimType;
		if (animType >= mAnimList[0].size()) {
			animType = mRandom.nextInt(mAnimList[0].size());
			isNext = mRandom.nextBoolean();
		} else if (animType < 0) {
			return null;
		}

		return mAnimList[isNext ? SSjjAdsAnimation.ANIM_NEXT : SSjjAdsAnimation.ANIM_PREV].get(animType);
	}

	/**
	 * 当前滚动条广告的总的个数
	 * 
	 * @return
	 */
	protected int getAdsCount() {
		return mViewFlipper.getChildCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes touches that reach this frame, so taps on its empty area do not
		// pass to views behind it; the pages and the close button still get their clicks first.
		super.onTouchEvent(ev);
		// 屏蔽点击关闭
		return true;
	}

	protected void enableSlide(boolean enable) {
		// Takes effect at once: the timer is stopped, and it is restarted only when sliding is on.
		mIsShowSlide = enable;
		checkSlide();
	}

	/**
	 * 显示广告
	 */
	public void show() {
		// Only starts loading; the view becomes visible when the first image arrives through
		// mOnLoadAdsImageListener.
		loadAds();
	}

	/**
	 * 显示广告，带动画
	 */
	public void show(Animation anim) {
		// A GONE view is never drawn, so its animation would never end; INVISIBLE keeps it
		// hidden until the first image as before, yet lets the animation run.
		if (anim != null && !isShow()) {
			setVisibility(View.INVISIBLE);
		}
		// The show animation plays before loading starts, because show() runs only when the
		// animation ends.
		showOrHideAnimation(anim, true);
	}

	public void hide() {
		// 停止定时器
		stopTimer();

		// doHide may leave the view visible if a subclass's onHide returns true.
		doHide();
	}

	public void hide(Animation anim) {
		// 停止定时器
		stopTimer();

		// The timer stops at once, but the view is hidden only when the animation ends.
		showOrHideAnimation(anim, false);
	}

	/**
	 * 广告显示实现
	 */
	private void doShow() {
		// The timer starts before the view turns visible, and countShowedAds reads the page that
		// the image callback has just selected.
		if (mOnSsjjAdsListener != null) {
			mOnSsjjAdsListener.onShow();
		}

		checkSlide();

		// 设置显示
		setVisibility(View.VISIBLE);

		// 统计展示次数
		countShowedAds();

		// 调用onShow()
		onShow();
	}

	/**
	 * 隐藏广告实现
	 */
	private void doHide() {
		// A true result from onHide keeps the view visible and skips onDismiss.
		if (!onHide()) {
			// 设置隐藏
			setVisibility(View.GONE);

			// 监听回调
			if (mOnSsjjAdsListener != null) {
				mOnSsjjAdsListener.onDismiss();
			}
		}
	}

	/**
	 * 子类方法，显示时回调
	 */
	protected void onShow() {
	}

	/**
	 * 子类方法，隐藏时回调
	 * 
	 * @return 返回true则不隐藏广告界面，默认false
	 */
	protected boolean onHide() {
		return false;
	}

	private void showOrHideAnimation(Animation anim, final boolean isShow) {
		if (anim != null) {
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Cancelling the animation and clearing its listener lets the same Animation
					// be passed again without this callback firing twice.
					animation.cancel();
					animation.setAnimationListener(null);
					
					if (isShow) {
						show();
					} else {
						doHide();
					}
				}
			});

			startAnimation(anim);
		} else {
			if (isShow) {
				show();
			} else {
				doHide();
			}
		}
	}

	private boolean isShow() {
		// INVISIBLE counts as not shown, so after show(anim) the first image still runs doShow.
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * 设置广告加载状态监听
	 * 
	 * @param ssjjListener
	 */
	public void setOnSsjjAdsListener(final OnSsjjAdsListener ssjjListener) {
		mOnSsjjAdsListener = ssjjListener;
	}

	protected void showNext() {
		showNext(getAnimItem(true));
	}

	protected void showPrevious() {
		showPrevious(getAnimItem(false));
	}

	private void showNext(AnimItem anim) {
		showNextOrPrev(anim, true);
	}

	private void showPrevious(AnimItem anim) {
		showNextOrPrev(anim, false);
	}

	private void showNextOrPrev(AnimItem anim, final boolean isNext) {
		// With null, the flipper keeps the in and out animations it had before, or none.
		if (anim != null) {// may be null
			mViewFlipper.setInAnimation(anim.inAnim);
			mViewFlipper.setOutAnimation(anim.outAnim);
		}

		if (isNext) {
			// ViewFlipper wraps around, so from the last page this goes back to the first.
			mViewFlipper.showNext();
		} else {
			mViewFlipper.showPrevious();
		}

		// 统计展示次数
		countShowedAds();
	}

	private void startTimer() {
		startTimer(ANIM_INTERVAL);
	}

	private void startTimer(final int milliseconds) {
		// Stopping first keeps at most one timer alive.
		stopTimer();

		if (milliseconds > 0) {
			// A daemon timer, so its thread does not hold the process open.
			mTimer = new Timer(true);
			// The first flip comes one interval after the start and the rest follow at that
			// interval: with 5000 ms they fall at 5 s, 10 s and so on.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the timer thread, so the flip is posted to the UI thread
					// that owns the views.
					mViewFlipper.post(new Runnable() {
						@Override
						public void run() {
							onSlideTimeUp();
						}
					});
				}
			}, milliseconds, milliseconds);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A shown view put back on a screen goes on rotating.
		if (isShow()) {
			checkSlide();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer thread would otherwise keep posting to this view and keep it alive.
		stopTimer();
		super.onDetachedFromWindow();
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}

		// Clearing the field makes the next start create a new timer.
		mTimer = null;
	}

	protected void restartTimer() {
		// Resets the countdown, so the next flip comes a full interval from now.
		stopTimer();
		startTimer();
	}

	private void checkSlide() {
		stopTimer();

		if (mIsShowSlide) {
			startTimer();
		}
	}

	private void onSlideTimeUp() {
		showNext();
	}

	/**
	 * 填充广告
	 * 
	 * @param rationList
	 */
	private void fillAds(List<Ration> rationList) {
		// With zero or one entry nothing can rotate, so sliding stays off for this view until
		// enableSlide turns it back on.
		if (rationList.size() < 2) {
			mIsShowSlide = false;
		}

		// A new list, so earlier null results no longer count toward failure.
		mAdsImageNullCount = 0;
		mRationList = rationList;

		// 清除所有广告
		mViewFlipper.removeAllViewsInLayout();

		// Pages must exist before loadImages, because the image callback finds pages by index.
		// initBtnClose builds the close button only the first time it is called.
		initPages(rationList);

		initBtnClose();

		// 加载广告图片
		loadImages(rationList);

		// Runs after initBtnClose so that the button exists when its drawable is applied.
		loadBtnClose();
	}

	/**
	 * 设置广告图片剪切
	 * 
	 * @param isCrop
	 */
	public void setAdCrop(final boolean isCrop) {
		mIsCrop = isCrop;
	}

	/**
	 * 界面添加广告控件
	 * 
	 * @param rationList
	 */
	private void initPages(List<Ration> rationList) {
		for (int i = 0; i < rationList.size(); i++) {
			Ration ration = rationList.get(i);
			if (ration == null)
				return;

			// The index ties each entry to its page for the image callback.
			ration.index = i;

			ImageView iv = new ImageView(getContext()) {

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);

					// Without cropping, the page height follows the bitmap's aspect ratio: width
					// 720 with a 640 by 100 bitmap gives 100 / 640 * 720 = 112.5, cut to 112
					// pixels.
					if (!mIsCrop) {
						// The drawable comes from setImageBitmap in the image callback, which
						// gives a BitmapDrawable.
						BitmapDrawable d = (BitmapDrawable) getDrawable();
						if (d != null) {
							int width = getMeasuredWidth();
							int height = getMeasuredHeight();

							// 按图片宽高比计算高度
							height = (int) (((float) d.getBitmap().getHeight() / d
									.getBitmap().getWidth()) * width);
							setMeasuredDimension(width, height);
						}
					}
				}
			};

			mViewFlipper.addView(iv);

			// 设置图片中心显示
			LayoutParams params = null;
			// Without cropping, the page takes its height from onMeasure. With cropping it fills
			// the flipper, and CENTER_CROP trims the image.
			if (!mIsCrop) {
				params = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			} else {
				params = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
			}

			params.gravity = Gravity.CENTER;
			iv.setLayoutParams(params);

			iv.setTag(ration);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			iv.setOnClickListener(mAdsOnClick);

			// 监听广告图片加载事件
			ration.onLoadImageListener = mOnLoadAdsImageListener;
		}

		mViewFlipper.setDisplayedChild(0);
	}

	private void loadImages(List<Ration> rationList) {
		Bitmap bm = null;

		for (int i = 0; i < rationList.size(); i++) {
			Ration ration = rationList.get(i);
			bm = AdsUtil.loadImage(getContext(), ration);
			if (bm != null) {
				mOnLoadAdsImageListener.onComplete(bm, ration);
			}
		}
	}

	/**
	 * 设置关闭按钮是否可见
	 */
	private void applyCloseButtonVisibility() {
		// The button exists only after initBtnClose has built it; until then the stored visibility
		// waits for that call.
		if (mBtnClose != null) {
			mBtnClose.setVisibility(mCloseButtonVisibility);
		}
	}

	/**
	 * 是否显示关闭按钮，默认显示
	 * 
	 * @param isShow
	 */
	public void showCloseAdsIcon(final boolean isShow) {
		if (isShow) {
			mCloseButtonVisibility = View.VISIBLE;
		} else {
			mCloseButtonVisibility = View.GONE;
		}

		// Builds the button if it is now visible and not yet built. Hiding never removes a button
		// that exists; it only sets it GONE.
		initBtnClose();
	}

	/**
	 * 设置关闭按钮大小(单位：dp)，默认18dp
	 * 
	 * @param wDp
	 * @param hDp
	 */
	public void setCloseBtnSize(int wDp, int hDp) {
		mWidthDp = wDp;
		mHeightDp = hDp;

		// Before the button exists, the new size is only stored and is used when the button is
		// built.
		if (mBtnClose != null) {
			LayoutParams params = (LayoutParams) mBtnClose.getLayoutParams();
			if (params != null) {
				params.width = AdsUtil.convertToScreenPixels(mWidthDp);
				params.height = AdsUtil.convertToScreenPixels(mHeightDp);
			}
		}
	}

	/**
	 * 设置关闭按钮padding(单位：dp)，默认top7，left10，right7，bottom10
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setCloseBtnPadding(int left, int top, int right, int bottom) {
		mLeftDp = left;
		mTopDp = top;
		mRightDp = right;
		mBottomDp = bottom;

		if (mLayoutBtnClose != null) {
			int leftPx = AdsUtil.convertToScreenPixels(mLeftDp);
			int topPx = AdsUtil.convertToScreenPixels(mTopDp);
			int rightPx = AdsUtil.convertToScreenPixels(mRightDp);
			int bottomPx = AdsUtil.convertToScreenPixels(mBottomDp);
			mLayoutBtnClose.setPadding(leftPx, topPx, rightPx, bottomPx);
		}
	}

	/**
	 * 向广告布局右上角添加点击关闭按钮
	 */
	private void initBtnClose() {
		// The button is built at most once, and only while the stored visibility is VISIBLE.
		if (mCloseButtonVisibility == View.VISIBLE && mBtnClose == null) {
			mBtnClose = new ImageButton(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
			params.width = AdsUtil.convertToScreenPixels(mWidthDp);
			params.height = AdsUtil.convertToScreenPixels(mHeightDp);
			mBtnClose.setLayoutParams(params);
			// Background and image stay empty until loadBtnClose sets the drawable.
			mBtnClose.setBackgroundDrawable(null);
			mBtnClose.setImageBitmap(null);
			mBtnClose.setOnClickListener(mBtnCloseOnClick);

			FrameLayout layout = new FrameLayout(getContext());
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
			layout.setLayoutParams(params);
			mLayoutBtnClose = layout;
			// Padding
			int leftPx = AdsUtil.convertToScreenPixels(mLeftDp);
			int topPx = AdsUtil.convertToScreenPixels(mTopDp);
			int rightPx = AdsUtil.convertToScreenPixels(mRightDp);
			int bottomPx = AdsUtil.convertToScreenPixels(mBottomDp);
			layout.setPadding(leftPx, topPx, rightPx, bottomPx);

			layout.addView(mBtnClose);
			// The wrapper frame closes the ad too, so its padding widens the tap area around the
			// small button.
			layout.setOnClickListener(mBtnCloseOnClick);

			// Added after the flipper, so it draws on top in the top-right corner.
			addView(layout);
		}

		applyCloseButtonVisibility();
	}

	private void loadBtnClose() {
		if (mBtnClose != null) {
			mBtnClose.setBackgroundDrawable(SsjjAdsManager.btnCloseDrawable);
		}
	}

	protected void setSsjjAdsLoader(final SsjjAdsLoader adsLoader) {
		mSsjjAdsLoader = adsLoader;
	}

	private void loadAds() {
		if (mSsjjAdsLoader == null) {
			mSsjjAdsLoader = new SsjjAdsLoader(getContext(), 0);
		}

		// Json数据加载监听
		mSsjjAdsLoader
				.setOnLoadJsonDataListener(new SsjjAdsLoader.OnLoadJsonDataListener() {
					@Override
					public boolean complete(List<Ration> rationList) {
						boolean isEmpty = false;
						// Fills when the list has entries. With no listener to tell, a null or
						// empty list is filled as well, which shows nothing.
						if ((rationList != null && rationList.size() != 0)
								|| mOnSsjjAdsListener == null) {
							fillAds(rationList != null ? rationList : new ArrayList<Ration>());
						} else {
							isEmpty = true;
							// Reports the failure and clears the preload flag, so the next show
							// takes the loadJsonAndAds path again.
							mOnSsjjAdsListener.onShowFailed();
							mSsjjAdsLoader.setPreLoad(false);
						}
						// True only for the reported empty result.
						return isEmpty;
					}
				});

		// When hasPreLoad is set, only loadAds is called. Otherwise loadJsonAndAds runs and the
		// flag is set, so later shows take the first path until a failure clears it.
		if (mSsjjAdsLoader.hasPreLoad()) {
			mSsjjAdsLoader.loadAds();
		} else {
			mSsjjAdsLoader.loadJsonAndAds();
			mSsjjAdsLoader.setPreLoad(true);
		}

		mSsjjAdsLoader.loadBtnCloseRes(mBtnClose);
	}

	/**
	 * 统计广告展示次数
	 */
	private void countShowedAds() {
		// Counts the page now on screen; its tag is the Ration set in initPages.
		View view = mViewFlipper.getCurrentView();
		Ration ration = (Ration) view.getTag();

		mSsjjAdsLoader.countShowedAds(ration);
	}

	/**
	 * 子类方法，打开广告时调用
	 * 
	 * @return 返回true则不启动浏览器打开广告，默认false
	 */
	protected boolean onGotoAds(SsjjAdsView adView, Ration ration) {
		return false;
	}

	/**
	 * 此方法内调用点击处理事件
	 */
	protected void gotoAds() {
		View view = mViewFlipper.getCurrentView();
		// With no pages there is no current view, and nothing opens.
		if (view != null) {
			Ration ration = (Ration) view.getTag();
			gotoAds(ration);
		}
	}

	/**
	 * 打开广告
	 * 
	 * @param ration
	 */
	private void gotoAds(Ration ration) {
		// A subclass that returns true from onGotoAds handles the click itself, and no web dialog
		// opens.
		if (!onGotoAds(this, ration)) {
			// 弹窗式打开浏览器
			SsjjWebViewDialog popWebView = new SsjjWebViewDialog();
			popWebView.show(getContext(), ration.link);
		}
	}

}
