/*
 * Adds a second float-to-float mapping, getInterpolation2, to Android's Interpolator.
 */
package com.ixvator.view.dynamic;

import android.view.animation.Interpolator;

public interface Interpolator2D extends Interpolator {
	
	public float getInterpolation2(float input);
}
