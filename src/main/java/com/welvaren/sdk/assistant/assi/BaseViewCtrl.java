/*
 * Base for floating view controllers. The constructor builds a FrameLayout root, calls
 * onInitViewBefore and then initView, and wraps the returned view in that root. These hooks run
 * inside the superclass constructor, before any subclass field initializers. Whether a controller
 * is showing is whatever AssiWindowManager reports for the root. Position is kept in per-instance
 * window parameters that are read and written through getX, setX, getY and setY and applied by
 * updateLayout. An optional TouchCtrl is told about every touch event the root intercepts.
 */
package com.welvaren.sdk.assistant.assi;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 所有view都从该类继承，initView必须返回不为空的对象
 * 
 */
public abstract class BaseViewCtrl {
	public static final int DIR_NOT_SET = -1;
	public static final int DIR_LEFT = 0;
	public static final int DIR_RIGHT = 1;

	protected final Context mContext;
	protected final AssiWindowManager mManager;
	private WindowManager.LayoutParams windowParams = null;
	private FrameLayout mRootLayout = null;
	/**
	 * 显示的方向
	 */
	protected int mDirection = DIR_NOT_SET;

	/**
	 * 设置传递到子集的监听
	 */
	private AssiManager.TouchCtrl mTouchCtrl;

	public BaseViewCtrl(Context context, AssiWindowManager manager) {
		mContext = context;
		mManager = manager;
		windowParams = AssiWindowManager.newWindowParams();

		mRootLayout = new FrameLayout(context) {

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				// The listener is only notified; its return value is ignored, and the interception
				// decision stays with FrameLayout's default.
				if (mTouchCtrl != null) {
					mTouchCtrl.onInterceptTouchEvent(ev, this);
				}

				return super.onInterceptTouchEvent(ev);
			}
		};
		onInitViewBefore();
		View view = initView();
		// A subclass returning null fails construction right away, so the root is never left
		// without its child.
		if (view == null) {
			throw new IllegalArgumentException(getClass().getSimpleName()
					+ "必须初始化不为空的View");
		} else {
			mRootLayout.addView(view, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 初始化view之前做些工作
	 */
	protected void onInitViewBefore() {

	}

	protected abstract View initView();

	public final FrameLayout getRootView() {
		return mRootLayout;
	}

	/**
	 * 返回子类自身的view
	 */
	protected abstract View getSelfView();

	public boolean isShowing() {
		// With no manager, the controller always reports that it is not showing.
		return mManager == null ? false : mManager.contains(mRootLayout);
	}

	/**
	 * 设计为final防止子集重写该方法
	 */
	public final String getDirTag() {
		// The tag comes from the runtime subclass name, so each subclass gets its own key; for
		// example, a subclass named FooCtrl yields "FooCtrl_float_dir".
		return getClass().getSimpleName() + "_float_dir";
	}

	/**
	 * 设计为final防止子集重写该方法
	 */
	public final String getAnimTag() {
		return getClass().getSimpleName() + "_float_anim";
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public int getDirection() {
		return mDirection;
	}

	public void setDirection(int dir) {
		// onDirectionChanged fires only on a real change; on the first set, old is DIR_NOT_SET
		// (-1).
		if (mDirection != dir) {
			int old = mDirection;
			mDirection = dir;
			onDirectionChanged(old, dir);
		}
	}

	public void hide() {
		if (isShowing()) {
			// The root is detached first, then any animation on the subclass's own view is
			// cleared.
			mManager.removeView(mRootLayout);
			getSelfView().clearAnimation();
		}
	}

	/**
	 * 用当前的窗口参数更新布局
	 */
	public void updateLayout() {
		// The root should already be shown, because this call reaches the WindowManager without
		// AssiWindowManager's list check.
		mManager.updateViewLayout(getRootView(), windowParams);
	}

	protected abstract void onDirectionChanged(int old, int dir);

	public final int getX() {
		return windowParams == null ? 0 : windowParams.x;
	}

	public final int getY() {
		return windowParams == null ? 0 : windowParams.y;
	}

	public final void setX(int x) {
		if (windowParams != null) {
			windowParams.x = x;
		}
	}

	public final void setY(int y) {
		if (windowParams != null) {
			windowParams.y = y;
		}
	}

	public final int getWidth() {
		int w = mRootLayout.getMeasuredWidth();
		// A width of zero means the root has not been measured yet, for example before it is
		// shown, so it is measured on demand.
		if (w <= 0) {
			mRootLayout.measure(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			w = mRootLayout.getMeasuredWidth();
		}
		return w;
	}

	public final int getHeight() {
		int h = mRootLayout.getMeasuredHeight();
		// Same on-demand measuring as getWidth, applied to the height.
		if (h <= 0) {
			mRootLayout.measure(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			h = mRootLayout.getMeasuredHeight();
		}
		return h;
	}

	public void setTouchCtrl(AssiManager.TouchCtrl touchCtrl) {
		// Passing null stops forwarding intercepted touch events.
		mTouchCtrl = touchCtrl;
	}

}
