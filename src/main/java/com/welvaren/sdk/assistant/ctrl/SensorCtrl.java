/*
 * Detects shakes, and a flip over and back, from the accelerometer and reports them to one
 * OnShakeListener. The singleton needs init with a Context first, because setOnShakeListener does
 * nothing while the SensorManager is null. Setting a listener unregisters the previous one and
 * registers the accelerometer only for a non-null listener, and destory unregisters it.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SLog;

public class SensorCtrl {
	private static final String TAG = SensorCtrl.class.getSimpleName();
	private SensorManager mSensorManager;
	private Context mContext;
	private static SensorCtrl mSensorCtrl = null;
	private OnShakeListener mOnShakeListener = null;
	/**
	 * An acceleration magnitude above 14 m/s² counts as a shake, against about 9.8 for gravity
	 * alone, and each sample above it fires onShake again.
	 */
	private final float SHAKE_GATE = (float)14;
	public interface OnShakeListener {
		void onShake();
		void onOverturnAndBack();
	}
	
	public static SensorCtrl getInstance() {
		if(mSensorCtrl == null) {
			mSensorCtrl = new SensorCtrl();
		}
		return mSensorCtrl;
	}
	
	private SensorCtrl() {
	}
	
	public void init(Context context) {
		mContext = context;
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void setOnShakeListener(OnShakeListener onShakeListener) {
		try {
			if(mSensorManager != null) {
				unreg();
				mOnShakeListener = onShakeListener;
				reg();
			}
		} catch(Exception e) {
			e.printStackTrace();
			SLog.e(e);
		}
	}
	
	private void reg() {
		if(mOnShakeListener != null) {
			mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	/**
	 * Unregisters only while a listener is set and then clears it, so a second call does nothing.
	 */
	private void unreg() {
		try {
			if(mOnShakeListener != null) {
				if(mSensorManager != null) {
					mSensorManager.unregisterListener(mSensorEventListener);
				}
				mOnShakeListener = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			SLog.e(e);
		}
	}
	
	public void destory() {
		unreg();
	}
	
	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		
		// 翻转&回位
		int STATUS_SCREEN_NONE = 0;
		int STATUS_SCREEN_UP = 1;
		int STATUS_SCREEN_DOWN = 2;
		
		int startStatus = STATUS_SCREEN_NONE;
		int curStatus = STATUS_SCREEN_NONE;
		int lastStatus = STATUS_SCREEN_NONE;
		long statusKeepSameTime = 0;
		boolean hasOverturn = false;
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;  
			
			if(mOnShakeListener != null && sensorType == Sensor.TYPE_ACCELEROMETER) {
				float x = values[0];
				float y = values[1];
				float z = values[2];
				float gravity = (float) Math.sqrt(x * x + y * y + z * z);
				// theta is the angle between the device's z axis and the measured vector, near 0
				// when face up and near 180 when face down.
				float theta = (float)Math.toDegrees(Math.acos(z/gravity));
				
				if(startStatus == STATUS_SCREEN_NONE) {
					startStatus = z > 0 ? STATUS_SCREEN_UP : STATUS_SCREEN_DOWN;
				}
				
				// Between -3 and 3 the previous state is kept, so holding the device on its edge
				// does not flip the state.
				if(z > 3) {
					curStatus = STATUS_SCREEN_UP;
				} else if(z < -3) {
					curStatus = STATUS_SCREEN_DOWN;
				}
				
				// 开始方向与当前不一致
				if(curStatus != startStatus) {
					if(!hasOverturn) { //尚未翻转
						float gate = 35f;
						if (gravity < 9.8f) { // 解决失重现象
							// A low magnitude scales theta by 9.8/gravity: theta 30 at gravity 4.9
							// becomes 60.
							theta = 9.8f * theta / gravity;
						}
						// A flip counts only within 35 degrees of flat, meaning theta below 35 or
						// above 145.
						if (theta < gate || theta > 180 - gate) {
							hasOverturn = true;
						} 
					} else {
						// 重复横竖翻转不会报回位
					}  
				} else { // 当前与开始方向一致 
					if (hasOverturn) { //有过反转
						LogUtil.i(TAG, "onOverturnAndBack");
						//回位
						hasOverturn = false;
						mOnShakeListener.onOverturnAndBack();
					} else {
						//未反转，不关心
					}
				}
				
				if(curStatus == lastStatus) {
					// After 3000 ms in one state the start state resets to it, so a device left
					// flipped for more than 3 s reports no flip back.
					if (System.currentTimeMillis() - statusKeepSameTime > 3000) { //保持3s同一状态, 相当于重置
						startStatus = curStatus;
						hasOverturn = false;
					}
				} else {
					lastStatus = curStatus;
					statusKeepSameTime = System.currentTimeMillis();
				}
				
				if (gravity > SHAKE_GATE) {
					mOnShakeListener.onShake();
				}
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
	};
}
