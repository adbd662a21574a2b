/*
 * Lays out a frame where a centred column holds mAdsLayout above a row of three equal-width image
 * buttons, and mAdsBgImageView sits centred on top of the column. init builds these views empty
 * and leaves them protected for subclasses to fill. The button row starts hidden and appears only
 * through showCtrlAdsButton(true).
 */
package com.ixvator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SsjjPauseScreenFrameView extends FrameLayout {

	
	protected FrameLayout mAdsLayout = null;
	protected ImageView mAdsBgImageView = null;
	protected LinearLayout btnLayout = null;
	
	protected ImageButton mBtnLeft;
	protected ImageButton mBtnMid;
	protected ImageButton mBtnRight;
	
	public SsjjPauseScreenFrameView(Context context) {
		super(context);
		init();

	}
	
	public SsjjPauseScreenFrameView(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		init();
	}
	
	private void init() {
		
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		// The column sizes to its content and sits in the middle of the frame.
		LayoutParams layoutparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		column.setLayoutParams(layoutparam);
		
		
		mAdsLayout = new FrameLayout(getContext());
		// The ad frame spans the column's width, so the button row below lines up with it.
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		mAdsLayout.setLayoutParams(linearParam);
		
		btnLayout = new LinearLayout(getContext());
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		linearParam.gravity = Gravity.CENTER;
		btnLayout.setLayoutParams(linearParam);
			
		mBtnLeft = newBtn();
		mBtnMid = newBtn();
		mBtnRight = newBtn();
		
		btnLayout.addView(mBtnLeft);
		btnLayout.addView(mBtnMid);
		btnLayout.addView(mBtnRight);
				
		mAdsBgImageView = new ImageView(getContext());
		layoutparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mAdsBgImageView.setLayoutParams(layoutparam);
		
		column.addView(mAdsLayout);
		column.addView(btnLayout);
		
	
		addView(column);
		// Added after the column, so the image draws above the ads and the buttons.
		addView(mAdsBgImageView);
		// GONE rather than INVISIBLE, so the hidden row takes no space below the ads.
		showCtrlAdsButton(false);		
		
	}
	
	private ImageButton newBtn(){
		ImageButton imageBtn = new ImageButton(getContext());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Equal weights with FILL_PARENT widths give each of the three buttons a third of the row.
		param.weight = 1;
		param.gravity = Gravity.CENTER;	
		imageBtn.setLayoutParams(param);
		return imageBtn;
	}
	public void showCtrlAdsButton(boolean isShow){
		if(btnLayout != null){
			if(isShow){
				btnLayout.setVisibility(View.VISIBLE);
			}else{
				btnLayout.setVisibility(View.GONE);
			}
		}		
	}

}
