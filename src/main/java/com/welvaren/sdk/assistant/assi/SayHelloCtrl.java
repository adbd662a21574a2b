/*
 * Shows a single-line white greeting bubble whose 9-patch background depends on which way it faces
 * and on a style code. onInitViewBefore fills the greeting list, the per-direction drawable cache
 * and the direction-to-suffix map. initView and getDrawable read these, so it must run before
 * them. Style changes and direction changes both go through resetDrawable, which takes the
 * background from the cache or loads it by file name.
 */
package com.welvaren.sdk.assistant.assi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvaren.sdk.assistant.Config;

import java.util.ArrayList;
import java.util.Random;

public class SayHelloCtrl extends BaseViewCtrl {
	private TextView mMsg;
	private ArrayList<String> wordList;
	private SparseArray<Drawable> bgArray;
	private SparseArray<String> dir2NameMap;
	private String style;
	public static final int DIR_NOT_SET = -1;
	public static final int DIR_LEFT = 0;
	public static final int DIR_RIGHT = 1;
	
	public SayHelloCtrl(Context ctx, AssiWindowManager manager) {
		super(ctx, manager);
	}
	
	@Override
	protected void onInitViewBefore() {
		super.onInitViewBefore();
		
		wordList = new ArrayList<String>();
		wordList.add("Hi~ Welcome！(*^__^*) ~~~");
		
		bgArray = new SparseArray<Drawable>();
		dir2NameMap = new SparseArray<String>();
		// DIR_NOT_SET has no image of its own and shares the right-facing suffix with DIR_RIGHT.
		dir2NameMap.put(DIR_NOT_SET, "_right");
		dir2NameMap.put(DIR_LEFT, "_left");
		dir2NameMap.put(DIR_RIGHT, "_right");
		
		style = "0";
	}
	@Override
	protected View initView() {
		mMsg = new TextView(mContext) {
			@Override
			public boolean isFocused() {
				return true;
			}
		};
		mMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16.0F));
		mMsg.setTextColor(Color.WHITE);
		// With the one greeting added in onInitViewBefore, nextInt(1) returns 0 and that greeting
		// is shown.
		mMsg.setText(wordList.get(new Random().nextInt(wordList.size())));

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mMsg.setSingleLine();
		mMsg.setEllipsize(TextUtils.TruncateAt.END);
		
		mMsg.setBackgroundDrawable(getDrawable(DIR_NOT_SET));
		return mMsg;
	}
	
	public void setMsg(String str) {
		mMsg.setText(str);
	}
	public void setStyle(String style) {
		// Cached drawables belong to the old style, so the cache is emptied before the current
		// direction's background is reloaded under the new one.
		bgArray.clear();
		this.style = style;
		resetDrawable(getDirection());
	}
	private void resetDrawable(int curDir) {
		mMsg.setBackgroundDrawable(getDrawable(curDir));
		mMsg.invalidate();
	}
	private Drawable getDrawable(int dir) {
		Drawable d = bgArray.get(dir);
		if (d == null) {
			// Example: style "0" with DIR_LEFT builds assi_sayhello_style_0_left.9.png.
			d = Config.getDrawableFitDpi("assi_sayhello_style_"+ style + dir2NameMap.get(dir) + ".9.png", Config.XHDPI);
			if (d == null) {
				// When the asset is missing, the style field itself becomes "1", so later lookups
				// for every direction use style 1 until setStyle changes it again.
				style = "1";
				d = Config.getDrawableFitDpi("assi_sayhello_style_"+ style + dir2NameMap.get(dir) + ".9.png", Config.XHDPI);
			}
			// Caching by direction lets repeated direction changes reuse one Drawable instead of
			// reloading the file.
			bgArray.put(dir, d);
		}
		return d;
	}

	@Override
	protected void onDirectionChanged(int preDir, int curDir) {
		resetDrawable(curDir);
	}
	
	@Override
	public View getSelfView() {
		return mMsg;
	}

	public void release() {
		hide();
		wordList.clear();
		bgArray.clear();
	}
}
