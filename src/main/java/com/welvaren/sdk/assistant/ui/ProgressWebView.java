/*
 * A WebView that draws a thin horizontal load-progress bar at the top of its visible area and can
 * slide an embedded title bar and a shared bottom view in and out as the user drags. Touch moves
 * decide the direction and raise a flag, a daemon Timer then steps the title bar's top margin two
 * pixels per tick, and a Handler applies each new margin on the thread that built the view. Page
 * loads force the bars back into view, and onShowFileChooser hands file picks to
 * FileChooseHandler. clearWebview stops the timer.
 */
package com.welvaren.sdk.assistant.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.assistant.handler.FileChooseHandler;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressWebView extends WebView {
	/**
	 * Added as a child at (0,0) and kept at the visible top by onScrollChanged; hidden at 100% or
	 * when disabled.
	 */
	private ProgressBar progressbar;

	private View mTitleBar; // 在WebView中显示的TitleBar栏
	private int titleViewHeight = 0; // titleBar栏显示的高度
	LinearLayout.LayoutParams titleViewLp;
	float yMove;
	/**
	 * Raw screen Y of the last ACTION_DOWN; each move's distance is measured from it, not from the
	 * previous move.
	 */
	private float yDown;
	/**
	 * Set by any scroll and cleared when a page starts loading, so drags only slide the bars once
	 * the page has actually scrolled.
	 */
	boolean isMove = false;
	int distanceLastUp = 0;
	int distanceLastDown = 0;
	/**
	 * bottomHide and bottomVisible are kept opposite: they say which bottom-view animation may run
	 * next, so each animation plays once per direction change.
	 */
	boolean bottomHide = true;
	boolean bottomVisible = false;
	/**
	 * marginChange asks the timer task to keep stepping, and isUp picks the direction: true toward
	 * -titleViewHeight (hidden), false toward 0 (shown).
	 */
	boolean marginChange = false;
	boolean isUp = true;
	private TranslateAnimation bottomHideAnim, bottomVisibleAnim;

	public ProgressWebView(Context context) {
		super(context, null);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 嵌入一个titleBar，在WebView中显示
	 */
	public void setEmbeddedTitleBar(View v) {
		mTitleBar = v;
		// Fully hidden means topMargin equals minus this height.
		titleViewHeight = Config.dpiToPx(ConfigUI.btnCloseHeight);
		titleViewLp = (LinearLayout.LayoutParams) mTitleBar.getLayoutParams();
		// A task already scheduled by an earlier call keeps running and is not scheduled again.
		boolean isNewTask = task == null;
		if(task==null){

			task = new TimerTask(){
			public void run() {
				// Runs on the timer thread and only changes the margin number; the layout update
				// happens in the handler.
				if(marginChange){
					if(titleViewLp!=null){
					if(isUp){
					
					// For a height of 45 px, a margin of -44 steps to -46 and is clamped to -45,
					// so the handler's exact-equality check can stop the animation.
					if(titleViewLp.topMargin > -titleViewHeight){
						titleViewLp.topMargin -= 2;		
						if(titleViewLp.topMargin < -titleViewHeight){
							titleViewLp.topMargin = -titleViewHeight;
						}
					}
					}else{
						if(titleViewLp.topMargin < 0){
						titleViewLp.topMargin += 2;		
						if(titleViewLp.topMargin > 0){
							titleViewLp.topMargin = 0;
						}
					}
					}
				
					}
				// Posted on every tick, even when nothing is moving, so the handler re-applies the
				// params each time.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

		}
			};
		}
		if(timer==null){
			timer = new Timer(true);
			}
			
			if(isNewTask){
			// A 50 ms delay then a 5 ms period at 2 px per tick, so a 90 px bar slides fully in
			// about 45 ticks.
			timer.schedule(task, 50, 5);
			}
	}
	

	
	Timer timer;
	TimerTask task;

	/**
	 * Created in a field initializer, so it runs on the looper of the thread that constructs the
	 * view, where setLayoutParams may be called.
	 */
	final android.os.Handler handler = new android.os.Handler(){

		public void handleMessage(android.os.Message msg) {
		switch(msg.what){
		case 1:
			if(mTitleBar!=null&&titleViewLp!=null){
				// Reaching either end clears marginChange, which stops the stepping until a drag
				// or page load sets it again.
				if(titleViewLp.topMargin==-titleViewHeight||titleViewLp.topMargin==0){
					if(timer!=null){
						marginChange = false;
					}
				}
			ProgressWebView.this.mTitleBar.setLayoutParams(titleViewLp);
			}
			
			break;
		}	
		super.handleMessage(msg);
		};};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			yMove = event.getRawY();
			// Negative when the finger moved up, which hides the bars; positive when it moved
			// down, which shows them.
			int distance = (int) (yMove - yDown);

			if (isMove) {
				if (distance < 0) {
                    if(titleViewLp!=null){
                    	isUp = true;
                    if(titleViewLp.topMargin==-titleViewHeight){
                    	marginChange = false;
                    }else{
                    	marginChange = true;
                    }
                    // The 5 px threshold keeps small jitters from starting the bottom animation.
                    if(bottomHide){
                    	if(Math.abs(distance)>5){
                    if(WebCtrl.bottomView!=null){
                    WebCtrl.bottomView.setAnimation(bottomHideAnim);
                    bottomHideAnim.start();
                    }
                    bottomHide = false;
                    bottomVisible = true;
                    }
                    }
                    }
				} else if (distance > 0) {
					if(titleViewLp!=null){
					isUp	 = false;
                    if(titleViewLp.topMargin==0){
                    	marginChange = false;
                    }else{
                    	marginChange = true;
                    }
					if(bottomVisible){
                    	if(Math.abs(distance)>5){
                    if(WebCtrl.bottomView!=null){
                    WebCtrl.bottomView.setAnimation(bottomVisibleAnim);
                    bottomVisibleAnim.start();
                    }
                    bottomVisible = false;
                    bottomHide = true;
					}
					}
                    }
		
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		Config.init(context);
		// Both animations slide 60 dp over 500 ms, and fillAfter keeps the bottom view off-screen
		// after hiding.
		bottomHideAnim = new TranslateAnimation(0, 0,
				0, Config.dpiToPx(60)); 
		bottomHideAnim.setFillAfter(true);
		bottomHideAnim.setRepeatCount(0);
		bottomHideAnim.setDuration(500);
		bottomVisibleAnim = new TranslateAnimation(0, 0,
		Config.dpiToPx(60), 0);
		bottomVisibleAnim.setFillAfter(true);
		bottomVisibleAnim.setRepeatCount(0);
		bottomVisibleAnim.setDuration(500);
		
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Config.dpiToPx(2), 0, 0));
		addView(progressbar);

		// Returning false still lets onTouchEvent and the WebView's own handling see the event
		// after focus is requested.
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				requestFocus();
				return false;
			}
		});

		setWebChromeClient(new ProgressWebChromeClient(context));
	}

	private boolean enableProgressBar = true;

	public void enableProgressBar(boolean isEnable) {
		enableProgressBar = isEnable;
	}

	public void updateProgressBar(int newProgress) {
        // Nothing is updated until setEmbeddedTitleBar has run, even when the progress bar exists.
        if(progressbar!=null&&titleViewLp!=null){
		if (!enableProgressBar) {
			if (progressbar.getVisibility() == View.VISIBLE) {
				progressbar.setVisibility(View.GONE);
			}
		} else {
			// A finished load only hides the bar; its progress value is left as it was.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
					isMove = false;
					// A new load brings a fully hidden title bar back down and slides the bottom
					// view in if it had been hidden.
					if(titleViewLp.topMargin==-titleViewHeight){
						if(timer!=null&&task!=null){
							isUp = false;
							marginChange = true;
						}
						
						if(bottomVisible){
	                    	if(WebCtrl.bottomView!=null){
	                    	WebCtrl.bottomView.setAnimation(bottomVisibleAnim);
	                    	bottomVisibleAnim.start();
	                    }
	                    bottomVisible = false;
	                    bottomHide = true;
						}
	}

				progressbar.setProgress(newProgress);
			}
		}
        }
	}

	/**
	 * Forwards load progress to updateProgressBar and routes every file-chooser entry point to
	 * FileChooseHandler.
	 */
	public class ProgressWebChromeClient extends WebChromeClient {
		private Context mContext;

		public ProgressWebChromeClient(Context context) {
			mContext = context;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgressBar(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * The one- and three-argument overloads funnel here, and the accept type is ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			Log.i("", "openFile...");
			FileChooseHandler.openFileChooser(mContext, uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		/**
		 * Android 5.0 and later call this instead of openFileChooser; the one picked file is
		 * handed back as an array.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri uri) {
					filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
				}
			});
			return true;
		}
	}

	/**
	 * Moving the bar's absolute position to the scroll offset keeps it pinned to the top of the
	 * visible area.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		isMove = true;
		if (progressbar != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
					.getLayoutParams();
			if (lp != null) {
				lp.x = l;
				lp.y = t;
				progressbar.setLayoutParams(lp);
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Both are nulled so a later setEmbeddedTitleBar call schedules a fresh task on a new timer.
	 */
	public void clearWebview() {
		System.out.println("clear web view");
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
