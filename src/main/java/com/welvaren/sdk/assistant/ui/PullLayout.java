/*
 * Stacks its children vertically inside a FrameLayout and moves the stack with scrollY to give
 * pull-to-refresh at the top and load-more at the bottom, with a spinner row as the first child
 * and another kept last. The first layout scrolls down by the top row's height, so scrollY ==
 * topViewHeight is the rest position. While no Scroller animation runs, dispatchTouchEvent asks
 * OnGetAtTopOrBottomListener whether the content sits at an edge and feeds a GestureDetector whose
 * onScroll drags at half the finger distance. On release startScroll animates back or to a refresh
 * position; computeScroll then posts a delayed message that calls OnRefreshDataListener, and the
 * host answers with finishRefresh.
 */
package com.welvaren.sdk.assistant.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.welvaren.sdk.assistant.Config;

/**有下拉刷新的布局
 *
 */
public class PullLayout extends FrameLayout implements GestureDetector.OnGestureListener{

	private static final String TAG = "pull";
	private static final int colorTranparent = 0;
	private int bottomViewHeight; // 底部加载布局高度
	private Scroller mScroller;
	private OnRefreshDataListener mOnRefreshAdapterDataListener;// 刷新数据回调接口
	private OnGetAtTopOrBottomListener mOnGetIfAtTopOrBottomListener;// 是否在顶部回调接口
	/**
	 * topViewInitializeVisibility is set by setTopViewVisibility and re-applied by
	 * dispatchTouchEvent at the start of each touch sequence.
	 */
	private int topViewHeight, bottomViewInitializeVisibility = View.INVISIBLE,
			topViewInitializeVisibility = View.INVISIBLE;// 设置的mTopView的初始状态
	private GestureDetector mGestureDetector;
	private boolean hasAddLoadingView = false;// 是否已添加了顶部加载布局
	private Context context;
	/**
	 * Delay in milliseconds between the end of a refresh animation and the refresh callback; it is
	 * static, so every instance shares it.
	 */
	private static int timeInterval = 400;
	private boolean isTranparentBg = false;// 是否设置背景透明渐变
	/**
	 * Integer.MIN_VALUE marks a value not yet laid out; onLayout and onScrollChanged replace it
	 * with topViewHeight, the scrollY at or below which the background turns transparent.
	 */
	private int topViewHeightCurrentPotion = Integer.MIN_VALUE;// 顶部布局所在位置
	private int curBgColor;
	/**
	 * Snapshots of isAtTop() and isAtBottom() taken in dispatchTouchEvent; onScroll moves the
	 * layout only while one of them is true, and onTouchEvent also sets them when a release finds
	 * the stack pulled past a rest edge.
	 */
	private boolean isScrollToTop, isScrollFarTop;
	private boolean isMoveTop, isMoveDown = false;// 是否向上或向下移动view
	private boolean isScrollStoped = false;
	/**
	 * TOP or BOTTOM, set when startScroll or startTopScroll begins a refresh animation;
	 * finishRefresh and mHandler branch on it.
	 */
	private int scrollType;
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	/**
	 * True only while mScroller is finished, because computeScroll rewrites it each frame; while
	 * it is false, dispatchTouchEvent consumes every event without passing it on.
	 */
	private boolean isFristTouch = true;
	/**
	 * Makes onLayout hide the top row once, on the first layout that gives it a non-zero height.
	 */
	private boolean isHideTopView = false;
	private View topView;
	private View bottomView;
	// 手动关闭顶部是否允许刷新数据（上拉加载不隐藏时不允许响应数据刷新）
	private boolean isCloseTopAllowRefersh = true;
	/** 下拉布局不滚动时,是否只刷新数据 **/
	private boolean hasbottomViewWithoutscroll = true;

	private int bgColor;
	
	public PullLayout(Context context) {
		this(context, null);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both spinner rows are added here, so children added later land between them through addView.
	 * The GestureDetector takes this view as its listener, and the AccelerateInterpolator makes
	 * return animations speed up toward their end.
	 */
	public PullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		curBgColor = bgColor;
		bgColor = Color.parseColor("#ffffffff");
		mScroller = new Scroller(context, new AccelerateInterpolator());
		mGestureDetector = new GestureDetector(this);
		this.context = context;
		topView = getLoadingView(context);
		bottomView = getLoadingView(context);
		this.addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
	}

	/** 刷新完成，子类调用 **/
	public void finishRefresh() {
		// Jumps straight to the rest offset for the current scrollType; startScroll then calls
		// onStartScroll and clears the move flags, and when both rows have the same height neither
		// of its thresholds is crossed, so no animation starts. If the matching row is not
		// VISIBLE, nothing changes.
		if (scrollType == TOP) {
			if (topView.getVisibility() != View.VISIBLE) {
				return;
			}
			scrollTo(0, topViewHeight);
		} else if (scrollType == BOTTOM) {
			if (bottomView.getVisibility() != View.VISIBLE) {
				return;
			}
			scrollTo(0, bottomViewHeight);
		}
		startScroll();
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params){
		// Keeps bottomView as the last child, so onLayout stacks it under any content added later.
		// Every addView overload ends here.
		this.removeView(bottomView);
		super.addView(child, index, params);
		// While the constructor adds topView, bottomView is still null, and the second constructor
		// call adds bottomView itself, so neither case re-adds it.
		if (bottomView != null && child != bottomView) {
			super.addView(bottomView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Builds a centred horizontal row with 10dp padding on the sides and top but none at the
	 * bottom, holding a 20dp indeterminate ProgressBar; it starts INVISIBLE, so its height still
	 * counts in layout.
	 */
	private View getLoadingView(Context context) {
		LinearLayout topLoadingview = new LinearLayout(context) {
			public void setVisibility(int visibility) {
				super.setVisibility(visibility);
			}
		};

		LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topLoadingview.setLayoutParams(topLp);
		topLoadingview.setGravity(Gravity.CENTER);
		topLoadingview.setOrientation(LinearLayout.HORIZONTAL);
		int padding = Config.dpiToPx(10);
		topLoadingview.setPadding(padding, padding, padding, 0);
		ProgressBar topProgressBar = new ProgressBar(context);
		LinearLayout.LayoutParams topProgressBarLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topProgressBarLp.width = Config.dpiToPx(20);
		topProgressBarLp.height = Config.dpiToPx(20);
		topProgressBar.setLayoutParams(topProgressBarLp);
		topProgressBar.setIndeterminate(true);
		topLoadingview.addView(topProgressBar);
		topLoadingview.setVisibility(View.INVISIBLE);
		return topLoadingview;
	}

	// 外部获取顶部布局高度
	public final int getTopViewHeight() {
		return topViewHeight;
	}

	/** 打开顶部刷新，或手动开关触发 **/
	public final void startTopScroll() {
		// With refresh enabled, an INVISIBLE top row animates back to rest while a VISIBLE one
		// animates to scrollY 0, fully exposing the row; TOP and isScrollStoped then make
		// computeScroll fire refreshDataAtTop.
		if (!isCloseTopAllowRefersh) {
			if (topView.getVisibility() == View.INVISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
			}
			if (topView.getVisibility() == View.VISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
			}
			scrollType = TOP;
			isScrollStoped = true;
			isFristTouch = false;
		} else {
			// Refresh off means only a return to rest, e.g. from scrollY 0 with topViewHeight 80,
			// dy is 80 over 200 ms.
			mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
		}
		postInvalidate();
	}

	// 是否设置背景透明
	public final void enableTranparent() {
		isTranparentBg = true;
	}

	public final void setOnRefreshAdapterDataListener(OnRefreshDataListener onRefreshAdapterDataListener) {
		this.mOnRefreshAdapterDataListener = onRefreshAdapterDataListener;
	}

	public final void setOnListViewTopListener(OnGetAtTopOrBottomListener onGetIfAtTopOrBottomListener) {
		this.mOnGetIfAtTopOrBottomListener = onGetIfAtTopOrBottomListener;
	}

	private OnPullScrollChanteListener mOnPullScrollListener;

	public final void setOnPullScrollListener(OnPullScrollChanteListener onPullScrollListener) {
		this.mOnPullScrollListener = onPullScrollListener;
	}

	public final void setIsCloseTopAllowRefersh(boolean isCloseTopAllowRefersh) {
		this.isCloseTopAllowRefersh = isCloseTopAllowRefersh;
	}

	public final void setHasbottomViewWithoutscroll(boolean hasbottomViewWithoutscroll) {
		this.hasbottomViewWithoutscroll = hasbottomViewWithoutscroll;
	}

	public final void setTopViewVisibility(boolean topVisibility) {
		// On each new gesture dispatchTouchEvent shows a VISIBLE-configured row only if
		// isCloseTopAllowRefersh is false.
		topViewInitializeVisibility = (topVisibility ? View.VISIBLE : View.INVISIBLE);
		if (topView != null)
			topView.setVisibility(topViewInitializeVisibility);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores gravity and margins: each non-GONE child goes at the left edge at its measured
		// size directly below the previous one, so topView sits at y 0 and the content starts at
		// topViewHeight.
		int cCount = getChildCount();
		int cTop = 0;
		for (int i = 0; i < cCount; i++) {
			final View child = getChildAt(i);
			int cHeight = child.getMeasuredHeight();
			int cWidth = child.getMeasuredWidth();
			if (child.getVisibility() != View.GONE) {
				child.layout(0, cTop, cWidth, cTop + cHeight);
				cTop += cHeight;
			}
		}
		// Heights are read after layout, and the rest offset follows them on every layout pass.
		topViewHeight = topView.getHeight();
		bottomViewHeight = bottomView.getHeight();
		topViewHeightCurrentPotion = topViewHeight;
		// Scrolling by the row's height puts the first content child at the top of this view.
		if ((!isHideTopView) && (topViewHeight != 0)) {
			isHideTopView = true;
			scrollTo(0, topViewHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isTranparentBg) {
			if (topViewHeightCurrentPotion == Integer.MIN_VALUE)
				topViewHeightCurrentPotion = topViewHeight;
			// Example: topViewHeight 80 and scrollY 30 means 50 px of the top row show, so the
			// background goes transparent; at scrollY 81 it returns to bgColor. curBgColor avoids
			// setting the same colour on every scroll step.
			if (t <= topViewHeightCurrentPotion && curBgColor != colorTranparent) {
				setBackgroundColor(colorTranparent);
				curBgColor = colorTranparent;
			} else if (t > topViewHeightCurrentPotion && curBgColor != bgColor) {
				setBackgroundColor(bgColor);
				curBgColor = bgColor;
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops a running animation so the drag starts from the current offset;
		// returning false leaves the DOWN event to the children.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		isMoveTop = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private boolean isMoveWhenRefreshing = false;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		isMoveWhenRefreshing = true;
		if (mOnPullScrollListener != null) {
			mOnPullScrollListener.onScrollChange(distanceY);
		}
		// GestureDetector's distanceY is the previous minus the current position, so a positive
		// value means the finger moves up, and isMoveDown is then true.
		if (distanceY <= 0) {
			isMoveDown = false;
		} else {
			isMoveDown = true;
		}
		// 向上滑动,并且加载布局不显示,mScrollY大于加载布局的高度；或向下滑动，mScrollY大于加载布局的高度并且已向上遍历一些个
		if ((isMoveDown && isScrollFarTop) || (!isMoveDown && getScrollY() - topViewHeight > 0 && isScrollFarTop)) {
			// Bottom edge: moves by half the finger distance but at least 1 px; distanceY 7 gives
			// 3, 1.5 gives 1 because its half truncates to 0, and -1 gives -1.
			int disDistanceY;
			if ((int) (distanceY * 0.5) != 0) {
				disDistanceY = (int) (distanceY * 0.5);
			} else if (distanceY > 0) {
				disDistanceY = 1;
			} else {
				disDistanceY = -1;
			}
			// Pulling back down stops at the rest offset: scrollY 100, topViewHeight 80 and a step
			// of -30 becomes -20.
			if (getScrollY() + disDistanceY < topViewHeight && !isMoveDown) {
				disDistanceY = topViewHeight - getScrollY();
			}
			scrollBy(0, disDistanceY);
			return true;
			// 向下滚动，未达到最顶部
		} else if ((!isMoveDown && isScrollToTop) || (isMoveDown && getScrollY() - topViewHeight < 0 && isScrollToTop)) {
			// Top edge: same halving, then an upward step is clamped at the rest offset; scrollY
			// 70, topViewHeight 80 and a step of 15 becomes 10.
			int disDistanceY;
			if ((int) (distanceY * 0.5) != 0) {
				disDistanceY = (int) (distanceY * 0.5);
			} else if (distanceY > 0) {
				disDistanceY = 1;
			} else {
				disDistanceY = -1;
			}
			if (getScrollY() + disDistanceY > topViewHeight) {
				disDistanceY = topViewHeight - getScrollY();
			}
			scrollBy(0, disDistanceY);
			return true;
		}
		// Not at an edge, so false leaves the event to the children.
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		return false;
	}

	/**
	 * Runs on release, on cancel and from finishRefresh, and picks the animation from where
	 * scrollY stands relative to the rest offset.
	 */
	private void startScroll() {
		if (mOnPullScrollListener != null) {
			mOnPullScrollListener.onStartScroll();
		}
		// 向下滑动，未达到最顶部
		if (getScrollY() - topViewHeight < 0) {
			// The top row is partly exposed; the choice matches startTopScroll.
			if (!isCloseTopAllowRefersh) {
				if (topView.getVisibility() == View.INVISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
				}
				if (topView.getVisibility() == View.VISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
				}
				scrollType = TOP;
				isScrollStoped = true;
				isFristTouch = false;
			} else {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
			}
			postInvalidate();
		}
		// 向上滑动，显示底部布局
		if (getScrollY() > bottomViewHeight) {
			// With load-more on, an INVISIBLE bottom row returns to bottomViewHeight and a VISIBLE
			// one settles at twice it, e.g. 60 gives 120; BOTTOM then leads to
			// refreshDataAtBottom.
			if (!hasbottomViewWithoutscroll) {
				if (bottomView.getVisibility() == View.INVISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + bottomViewHeight, 200);
				}
				if (bottomView.getVisibility() == View.VISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + bottomViewHeight + bottomViewHeight, 200);
				}
				scrollType = BOTTOM;
				isScrollStoped = true;
				isFristTouch = false;
			} else {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + bottomViewHeight, 200);
			}
			postInvalidate();
		}
		// Clearing these makes the next gesture start with no direction.
		isMoveDown = false;
		isMoveTop = false;
	}

	/**
	 * Flags and edge snapshots are refreshed only while no animation runs; otherwise result stays
	 * true and the event is consumed here.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (isFristTouch) {
			if (mOnGetIfAtTopOrBottomListener != null) {
				isScrollToTop = mOnGetIfAtTopOrBottomListener.isAtTop();
			} else {
				isScrollToTop = false;
			}
			if (mOnGetIfAtTopOrBottomListener != null) {
				isScrollFarTop = mOnGetIfAtTopOrBottomListener.isAtBottom();
			} else {
				isScrollFarTop = false;
			}
			// 根据设置的topViewInitializeVisibility布局的初始状态，让其在触摸屏幕时显示出来
			if (topViewInitializeVisibility == View.VISIBLE) {
				// A top row set VISIBLE shows only when refresh is enabled, so the spinner's
				// visibility also decides which branch startScroll takes.
				if (!isCloseTopAllowRefersh) {
					topView.setVisibility(View.VISIBLE);
				} else {
					topView.setVisibility(View.INVISIBLE);
				}
			}
			if (bottomViewInitializeVisibility == View.VISIBLE) {
				if (!hasbottomViewWithoutscroll) {
					bottomView.setVisibility(View.VISIBLE);
				} else {
					bottomView.setVisibility(View.INVISIBLE);
				}
			}

			// Release and cancel skip the GestureDetector and end the drag through startScroll
			// before the children see the event.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				startScroll();
				result = super.dispatchTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				startScroll();
				result = super.dispatchTouchEvent(ev);
			} else {
				if (!mGestureDetector.onTouchEvent(ev)) {
					result = super.dispatchTouchEvent(ev);
				} else {
					// Once the drag moves this layout, the event is rewritten as ACTION_CANCEL for
					// the children so they drop their own press or scroll; the same MotionEvent
					// object is changed.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					result = super.dispatchTouchEvent(ev);
				}
			}
		}
		return result;

	}

	public interface OnRefreshDataListener {
		void refreshDataAtTop();

		void refreshDataAtBottom();
	}

	public interface OnGetAtTopOrBottomListener {
		boolean isAtTop();

		boolean isAtBottom();
	}

	public interface OnPullScrollChanteListener {
		void onStartScroll();

		void onScrollChange(float currentChange);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Each frame applies the Scroller position and asks for another frame until the animation
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else {
			// Only refresh animations set isScrollStoped, so plain returns to rest never fire a
			// callback; the message is sent once, timeInterval ms later.
			if (isScrollStoped) {
				isScrollStoped = false;
				mHandler.sendEmptyMessageDelayed(0, timeInterval);
			}
		}
		// Re-enables touch handling in dispatchTouchEvent once no animation remains.
		isFristTouch = mScroller.isFinished();
	}

	/**
	 * The default Handler constructor binds it to the looper of the thread that builds this view;
	 * each message, whatever its what, calls the listener for the last scrollType.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isMoveWhenRefreshing = false;
			switch (scrollType) {
			case TOP:
				if (mOnRefreshAdapterDataListener != null) {
					mOnRefreshAdapterDataListener.refreshDataAtTop();
				}
				break;
			case BOTTOM:
				if (mOnRefreshAdapterDataListener != null) {
					mOnRefreshAdapterDataListener.refreshDataAtBottom();
				}
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only when no child consumed the event; on release it records which edge was
		// overpulled and runs startScroll.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (getScrollY() - topViewHeight < 0)
				isScrollToTop = true;
			if (getScrollY() > bottomViewHeight)
				isScrollFarTop = true;
			startScroll();
			break;

		}
		// Returning true keeps this view receiving the rest of any gesture whose DOWN reached it.
		return true;
	}

	/**
	 * Ready-made edge check for a ListView, to pass to setOnListViewTopListener.
	 */
	public static class OnListViewGetAtTopOrBottomListener implements OnGetAtTopOrBottomListener {
		ListView listView;

		public OnListViewGetAtTopOrBottomListener(ListView listView) {
			super();
			this.listView = listView;
		}

		public boolean isAtTop() {
			// True when the child at index getFirstVisiblePosition() exists and its top is flush
			// with the list's top.
			View topListView = listView.getChildAt(listView.getFirstVisiblePosition());
			if (topListView == null)
				return false;
			if (topListView.getTop() == 0)
				return true;// 到达顶部
			return false;
		}

		public boolean isAtBottom() {

			View views = listView.getChildAt(listView.getChildCount() - 1);
			// 列表为空时没有子项
			if (views == null)
				return false;

			// At the bottom when the last child ends within the list's height and the last visible
			// position is the adapter's last item, e.g. position 19 for 20 items.
			if (views.getBottom() <= listView.getHeight()) {
				if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1)
					return true;// 到达底部
			}
			return false;
		}
	}

}
