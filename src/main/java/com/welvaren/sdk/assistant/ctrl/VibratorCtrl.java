/*
 * Singleton wrapper around the system Vibrator; init has to run first, because both vibrate
 * methods do nothing while the service is null.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.os.Vibrator;

public class VibratorCtrl {
	private static VibratorCtrl mVibratorCtrl = null;
	private Vibrator mVibrator = null;
	
	/**
	 * Creates the instance on its first call; the Vibrator is set only by init.
	 */
	public static VibratorCtrl getInstance() {
		if(mVibratorCtrl== null) {
			mVibratorCtrl= new VibratorCtrl();
		}
		return mVibratorCtrl;
	}
	
	private VibratorCtrl() {
	}
	
	public void init(Context context) {
		mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	// 按模式震动一次
	public void vibrator(long[] pattern) {
		//按照指定的模式去震动
        //pattern，长整型数组，内部是［静止时长，震动时长，静止时长，震动时长。。。。］   
        //repeat：int类型：-1表示不重复，非-1表示从pattern的指定下标开始重复
		if(mVibrator != null) {
			mVibrator.vibrate(pattern, -1);
		}
	}
	
	// 震动长度为milliseconds
	public void vibrator(long milliseconds) {
		//指定震动时间长度 milliseconds:震动的长度，单位是毫秒   
		if(mVibrator != null) {
	        mVibrator.vibrate(milliseconds); 
		}
	}
}
