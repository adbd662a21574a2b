/*
 * Animates an ordinary View from a background thread started in the constructor. That thread calls
 * postInvalidate every mRefreshTime milliseconds, so onDraw runs on the UI thread and has the
 * LayerManager draw its elements. Calling stopThread clears mCurThread, and the loop ends after
 * its current sleep.
 */
package com.ixvator.view.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 通过主程去驱动
 */
public abstract class BaseView2 extends View implements Runnable {
	private static final String TAG = "BaseView2";
	private Thread mCurThread = null;
	private int mRefreshTime = 20;//动画线程休眠时间
	int di = 0;

	private LayerManager mLayerManager = null;

	public BaseView2(Context context) {
		super(context);
		startThread();
	}

	// 启动动画
	public void startThread() {
		if (mCurThread == null) {
			mCurThread = new Thread(this);
			mCurThread.start();
		}
	}

	public void stopThread() {
		mCurThread = null;
	}

	public int getRefreshTime() {
		return mRefreshTime;
	}

	protected void onDraw(Canvas canvas) {
		if (mLayerManager != null) {
			Paint paint = new Paint();
			mLayerManager.drawElements(this, canvas, paint);
		}
	}

	public void setLayerManager(LayerManager layerManager) {
		this.mLayerManager = layerManager;
	}

	public void run() {
		while (mCurThread != null) {
			// 请求重绘以驱动动画
			postInvalidate();
			// 现将线程休眠，以使别的程序也执行
			try {
				// A fixed sleep is used, so each frame's spacing is the draw time plus 20 ms
				// rather than an exact 20 ms.
				Thread.sleep(mRefreshTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
