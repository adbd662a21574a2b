/*
 * Wraps a WindowManager and records every view added through it in mList, so each view is attached
 * and detached at most once. addView skips a view already listed, the two remove methods skip a
 * view not listed, and contains and getViewCount answer from the list, all while holding the lock
 * on mList. updateViewLayout bypasses the list and goes straight to the WindowManager.
 * newWindowParams provides the default panel parameters that view controllers start from.
 */
package com.welvaren.sdk.assistant.assi;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用于管理弹窗，添加和移除弹窗都需要通过它。
 * 
 */
public class AssiWindowManager implements ViewManager {

	/**
	 * When this is null, add, update and the single-view removals do nothing.
	 */
	WindowManager mWindowManager = null;
	List<View> mList = null;

	AssiWindowManager(WindowManager manager) {
		mList = new ArrayList<View>();
		mWindowManager = manager;
	}

	@Override
	public void addView(View view, android.view.ViewGroup.LayoutParams params) {
		if (mWindowManager != null && view != null) {
			synchronized (mList) {
				// A repeated add of the same view is ignored instead of reaching the
				// WindowManager, which rejects a view that is already attached.
				if (!mList.contains(view)) {
					mWindowManager.addView(view, params);
					mList.add(view);
				}
			}
		}
	}

	@Override
	public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
		if (mWindowManager != null && view != null) {
			// There is no list check here, so the view must already be attached through addView.
			mWindowManager.updateViewLayout(view, params);
		}
	}

	@Override
	public void removeView(View view) {
		if (mWindowManager != null && view != null) {
			synchronized (mList) {
				if (mList.contains(view)) {
					mWindowManager.removeView(view);
					mList.remove(view);
				}
			}
		}
	}

	public void removeViewImmediate(View view) {
		if (mWindowManager != null && view != null) {
			synchronized (mList) {
				if (mList.contains(view)) {
					mWindowManager.removeViewImmediate(view);
					mList.remove(view);
				}
			}
		}
	}

	public boolean contains(View view) {
		synchronized (mList) {
			return mList.contains(view);
		}
	}

	/**
	 * 移除所有的view
	 */
	public void removeAll() {
		synchronized (mList) {
			// Each removal is caught on its own, so one failing view does not stop the rest, and
			// the list is cleared in any case.
			for (View v : mList) {
				try {
					mWindowManager.removeView(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mList.clear();
		}
	}

	public int getViewCount() {
		synchronized (mList) {
			return mList == null ? 0 : mList.size();
		}
	}

	public static WindowManager.LayoutParams newWindowParams() {
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		// A panel window that never takes focus, so key input stays with the window beneath it.
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With left/top gravity, x and y are pixel offsets from the top-left corner, so a new
		// window starts at (100, 200).
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = 100;
		windowParams.y = 200;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.format = PixelFormat.TRANSLUCENT;
		return windowParams;
	}

}
