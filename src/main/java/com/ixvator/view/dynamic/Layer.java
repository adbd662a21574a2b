/*
 * Base for a drawable item on a canvas: it holds a bitmap sliced into equal frames, its current
 * and previous position, a visibility flag, a name, and the LayerManager that currently owns it,
 * while subclasses supply drawSelf.
 */
package com.ixvator.view.dynamic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 画布上的图层，记录坐标、管理器以及按帧切分的图片
 */
public abstract class Layer {
	protected Bitmap bitmap;
	protected int row, col;
	
	protected int w, h;
	protected float startX, startY;	
	protected float x, y;
	protected float lastX, lastY;
	protected Rect src, dst;
	
	protected LayerManager layerManager;
	protected boolean visiblity = true;
	protected String name = "";
	
	protected Layer() {
		this(null, 0, 0);
	}
	
	protected Layer(Bitmap bitmap, int imageWidth, int imageHeight) {
		this(bitmap, imageWidth, imageHeight, 0, 0);
	}
	
	protected Layer(Bitmap bitmap, int imageWidth, int imageHeight, int startX, int startY) {
		this.bitmap = bitmap;
		this.w = imageWidth;
		this.h = imageHeight;
		this.startX = startX;
		this.startY = startY;
		// 没有图片时不切分帧
		if (bitmap != null) {
			// Frames per row and column by integer division: a 400x300 sheet with 100x100 frames
			// gives col 4 and row 3. A non-null bitmap with a zero frame size throws
			// ArithmeticException.
			this.col = bitmap.getWidth() / imageWidth;
			this.row = bitmap.getHeight() / imageHeight;
		}
		src = new Rect();
		dst = new Rect();
	}

	public void moveTo(float x, float y) {
		this.lastX = this.x;
		this.lastY = this.y;
		this.x = x;
		this.y = y;
	}
	
	public void setVisiblity(boolean isVisible) {
		visiblity = isVisible;
	}
	
	public abstract void drawSelf(View master, Canvas canvas, Paint paint) ;
}
