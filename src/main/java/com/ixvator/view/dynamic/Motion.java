/*
 * Base for one step of sprite movement: subclasses implement exec, may hook onEnter and onExit,
 * and share an interpolator and an expired flag that reset clears.
 */
package com.ixvator.view.dynamic;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class Motion {
	private static final String TAG =  Motion.class.getSimpleName();
	
	/**
	 * This is Integer.MIN_VALUE, used to mark a value as unset; USE_CUR_VAL is the same number.
	 */
	protected static final int VAL_NOT_SET = 0x80000000;
	
	public static final int USE_CUR_VAL = VAL_NOT_SET;

	protected String bindActionName = "";
	private Interpolator mInterpolator = null;
	private boolean mExpired = false;
	
	public Motion() {
	}
	
	protected void init(Sprite sprite) {
		// An interpolator set before init is kept; linear is used only when none was given.
		if (mInterpolator == null) {
			mInterpolator = new LinearInterpolator();
		}
	}

	public abstract void exec(Sprite sprite);
	
	public void onEnter(Sprite sprite) {
	}
	
	public void reset() {
		mExpired = false;
	}
	
	public void onExit(Sprite sprite) {
	}
	
	public Motion setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
		return this;
	}
	
	public Interpolator getInterpolator() {
		return mInterpolator;
	}
	
	public boolean isExpire() {
		return mExpired;
	}
	
	public void setExpire(boolean expired) {
		mExpired = expired;
	}
	
	public boolean isCtrlFrame() {
		return false;
	}
	
}
