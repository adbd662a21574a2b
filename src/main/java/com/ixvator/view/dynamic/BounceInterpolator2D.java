/*
 * Supplies the two curves of Interpolator2D from Android interpolators. getInterpolation eases out
 * with DecelerateInterpolator, and getInterpolation2 reaches 1 through BounceInterpolator's
 * shrinking bounces.
 */
package com.ixvator.view.dynamic;

import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolator2D 的一种实现，反弹效果
 */
public class BounceInterpolator2D implements Interpolator2D {

	private Interpolator decelerateInterpolator;
	private Interpolator bounceInterpolator;

	public BounceInterpolator2D() {
		init();
	}

	private void init() {
		// A factor of 0.8 gives the curve 1-(1-x)^1.6, which is a gentler ease-out than the
		// default (1-x)^2 form.
		decelerateInterpolator = new DecelerateInterpolator(0.8f);
		bounceInterpolator = new BounceInterpolator();
	}

	@Override
	public float getInterpolation(float x) {
		return decelerateInterpolator.getInterpolation(x);
	}

	@Override
	public float getInterpolation2(float x) {
		return bounceInterpolator.getInterpolation(x);
	}

}
