/*
 * Draws a ring in two passes: onDraw strokes a faint full circle as the track, then a brighter arc
 * whose sweep follows the value setProgress100 stores before asking for a redraw.
 */
package com.welvaren.sdk.assistant.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.welvaren.sdk.assistant.Config;

/**
 * A ring whose arc, drawn clockwise from the top, shows a progress of 0 to 100.
 */
public class RingProgress extends View {

	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public RingProgress(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Config.dpiToPx(4));
	}

	public void setProgress100(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mPaint.getStrokeWidth();
		// Subtracting one stroke width keeps the centred stroke inside the smaller side of the
		// view.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		mPaint.setColor(0x40ffffff);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(0xfff0f0f0);
		// Starts at -90 degrees, the top; a progress of 25 sweeps 90 degrees.
		canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mPaint);
	}
}
