/*
 * Wraps a DynamicView that fills this frame and passes its events to protected hooks. A dismiss
 * runs DynamicView's own dismiss first and then onDismiss, and a show-ads event calls onShowAds.
 * Touches on the frame go to DynamicView.onTouch through the frame's own touch listener, and
 * stopThread is passed straight through.
 */
package com.ixvator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvator.view.dynamic.DynamicView;

public class SsjjDynamicView extends FrameLayout implements View.OnTouchListener {

	private static final String TAG = "SsjjDynamicView";

	private DynamicView mDynamicView;

	public SsjjDynamicView(Context context) {
		super(context);

		init();
	}

	public SsjjDynamicView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// Registering the frame as its own touch listener routes its touches to onTouch below.
		this.setOnTouchListener(this);

		mDynamicView = new DynamicView(getContext()) {
			@Override
			public void dismiss() {
				super.dismiss();

				SsjjDynamicView.this.onDismiss();
			}
		};
		addView(mDynamicView);

		mDynamicView.setOnShowAdsListener(new DynamicView.OnShowAdsListener() {
			@Override
			public void onShowAds() {
				SsjjDynamicView.this.onShowAds();
			}
		});
	}

	public void stopThread() {
		mDynamicView.stopThread();
	}

	/**
	 * 关闭广告状态改变。交给子类实现。
	 */
	protected void onDismiss() {
	}

	/**
	 * 广告展示状态改变。交给子类实现。
	 */
	protected void onShowAds() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		return mDynamicView.onTouch(view, ev);
	}
}
