/*
 * Draws a LayerManager's elements onto a transparent SurfaceView placed above the window, from a
 * background thread that lives while the surface exists. surfaceCreated starts that thread, and
 * surfaceDestroyed clears mCurThread, which the loop checks on every pass. Each frame clears the
 * canvas, lets the layer manager draw, and posts the result, paced to about mRefreshTime
 * milliseconds.
 */
package com.ixvator.view.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvator.net.LogUtil;

public abstract class BaseView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final String TAG = "BaseView";

	// 当前线程
	private Thread mCurThread = null;
	// 动画线程休眠时间
	private int mRefreshTime = 20;
	// 管理器
	private LayerManager mLayerManager = null;

	private SurfaceHolder mHolder;

	public BaseView(Context context) {
		super(context);
		setZOrderOnTop(true);// 使surfaceview放到最顶层

		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSPARENT);// 透明
		mHolder.addCallback(this);
	}

	// 启动动画
	public void startThread() {
		// Only one thread runs at a time. Because both stopThread and the loop's exit clear the
		// field, a later call starts a fresh thread.
		if (mCurThread == null) {
			mCurThread = new Thread(this);
			mCurThread.start();
		}
	}

	/**
	 * Does not interrupt or join the thread. The thread exits at its next loop check.
	 */
	public void stopThread() {
		mCurThread = null;
	}

	public int getRefreshTime() {
		return mRefreshTime;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startThread();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		stopThread();
	}

	public void drawSurfaceView(Canvas canvas, Paint paint) {
		// CLEAR wipes the previous frame's pixels, so transparent areas do not accumulate old
		// drawings.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (mLayerManager != null) {
			mLayerManager.drawElements(this, canvas, paint);
		}
	}

	// 传入LayerManager
	public void setLayerManager(LayerManager layerManager) {
		this.mLayerManager = layerManager;
	}

	public void run() {
		long start = System.currentTimeMillis();
		long end = start;
		Canvas c = null;
		Paint paint = new Paint();

		// Comparing identity rather than checking for null also ends a thread that a newer
		// startThread has replaced.
		while (mCurThread == Thread.currentThread()) {
			// Sleeps only for what is left of the frame budget. With 20 ms, a 5 ms draw sleeps 15
			// ms and a 25 ms draw does not sleep. On the first pass end equals start, so it sleeps
			// the full 20 ms.
			if (end - start < mRefreshTime) {
				// 现将线程休眠，以使别的程序也执行
				try {
					Thread.sleep(mRefreshTime - (end - start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			start = System.currentTimeMillis(); // 记录开始绘画的时刻

			// lockCanvas returns null when the surface is unavailable. Clearing the field then
			// lets startThread create a new thread later.
			c = mHolder.lockCanvas();
			if (c == null) {
				mCurThread = null;
				LogUtil.d(TAG, "run(), mCurThread = null");
				break;
			}
			drawSurfaceView(c, paint);
			mHolder.unlockCanvasAndPost(c);
			end = System.currentTimeMillis(); // 记录结束绘画的时刻
		}
	}

}
