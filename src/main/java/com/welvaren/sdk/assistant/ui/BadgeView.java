package com.welvaren.sdk.assistant.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label over a corner of another view. The target is moved into a new FrameLayout that
 * takes its place and layout params, so getParent() holds the target and the badge.
 */
public class BadgeView extends TextView {

	private View mTarget;
	private FrameLayout mContainer;
	private int mPosition = 2;
	private int mMargin = 0;
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		mContainer = new FrameLayout(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		parent.addView(mContainer, index, lp);
		mContainer.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		setVisibility(View.GONE);
		mContainer.addView(this);
		applyBadgeParams();
	}

	/**
	 * 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right, else centre.
	 */
	public void setBadgePosition(int position) {
		mPosition = position;
		applyBadgeParams();
	}

	public void setBadgeMargin(int margin) {
		mMargin = margin;
		applyBadgeParams();
	}

	public void setBadgeSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		applyBadgeParams();
	}

	public void show() {
		show(null);
	}

	public void show(Animation anim) {
		setVisibility(View.VISIBLE);
		clearAnimation();
		if (anim != null) {
			startAnimation(anim);
		}
	}

	public void hide(Animation anim) {
		setVisibility(View.GONE);
		clearAnimation();
		if (anim != null) {
			startAnimation(anim);
		}
	}

	/**
	 * After the target got new layout params: the container takes its size, the badge its place.
	 */
	public void updateLayoutParams() {
		updateLayoutParamsWH();
		applyBadgeParams();
	}

	/**
	 * After the target's width or height changed: the container takes the same size.
	 */
	public void updateLayoutParamsWH() {
		ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
		ViewGroup.LayoutParams clp = mContainer.getLayoutParams();
		clp.width = lp.width;
		clp.height = lp.height;
		mContainer.setLayoutParams(clp);
	}

	private void applyBadgeParams() {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(mWidth, mHeight);
		switch (mPosition) {
		case 1: p.gravity = Gravity.LEFT | Gravity.TOP; break;
		case 2: p.gravity = Gravity.RIGHT | Gravity.TOP; break;
		case 3: p.gravity = Gravity.LEFT | Gravity.BOTTOM; break;
		case 4: p.gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
		default: p.gravity = Gravity.CENTER; break;
		}
		p.setMargins(mMargin, mMargin, mMargin, mMargin);
		setLayoutParams(p);
	}
}
