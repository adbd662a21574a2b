/*
 * Pairs an accelerating curve with a decelerating one for the two Interpolator2D methods. The sign
 * of the constructor argument decides which method gets which curve, and its magnitude is the
 * factor for both.
 */
package com.ixvator.view.dynamic;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolator2D 的一种实现，圆形轨迹效果
 */
public class CircleInterpolator2D implements Interpolator2D {

	private Interpolator primaryInterpolator;
	private Interpolator secondaryInterpolator;


	public CircleInterpolator2D() {
		init(1f);
	}

	public CircleInterpolator2D(float y) {
		init(y);
	}
	

	/**
	 * A negative y swaps the curves and uses -y. So y = -2 gives a decelerating primary and an
	 * accelerating secondary, both with factor 2. The default of 1 gives x*x for getInterpolation
	 * and 1-(1-x)^2 for getInterpolation2.
	 */
	private void init(float y) {
		if(y < 0) {
			primaryInterpolator = new DecelerateInterpolator(-y);
			secondaryInterpolator = new AccelerateInterpolator(-y);
		} else {
			primaryInterpolator = new AccelerateInterpolator(y);
			secondaryInterpolator = new DecelerateInterpolator(y);
		}
	}
	
	@Override
	public float getInterpolation(float x) {
		return primaryInterpolator.getInterpolation(x);
	}

	@Override
	public float getInterpolation2(float x) {
		return secondaryInterpolator.getInterpolation(x);
	}

}
