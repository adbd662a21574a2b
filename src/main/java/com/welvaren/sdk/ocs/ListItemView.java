/*
 * Builds, in code, one row of the customer-service chat list: a title row (avatar, name, clock
 * icon, time) over a bubble row that holds text, an image, a send-status spinner or a rating
 * panel. A reused row is set up by setSenderType (mirrors the row left or right and picks the
 * bubble background), then optionally setContentType for notice or score rows, then setBubbleText
 * or setBubbleImage, showStatus and setRating. Whichever of setSenderType and setContentType runs
 * last decides the children of bubbleLayout and the background kept in bubbleDrawable, which
 * setBubbleText and setBubbleImage reuse when switching modes. Inline HTML images are downloaded
 * in the background to a local folder, and the text is parsed again when a download succeeds; a
 * score is submitted in a background task that reports by toast and by callback.
 */
package com.welvaren.sdk.ocs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.SsjjSdkException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服信息列表中的条目View
 */
class ListItemView extends LinearLayout {
	/**
	 * ivBubble starts null so that initIvBubble can create it only once; init and setBubbleImage
	 * both go through that check.
	 */
	ImageView ivMan, ivTime, ivBubble = null;
	LinearLayout titleLayout, bubbleLayout;
	TextView tvName, tvTime, tvBubble;
	ProgressBar pb;
	FrameLayout pbLayout;
	
	/**
	 * These static drawables are loaded once, by the first row built, and shared by every later
	 * row.
	 */
	private static Drawable drawableManA = null, drawableManB = null;
	private static Drawable drawableTime = null;
	/**
	 * The bubble drawables are per row: each row loads its own in init, and drawableBubbleScore
	 * only on first use in getScoreBg.
	 */
	private Drawable drawableBubbleA = null, drawableBubbleB = null, drawableBubbleNotice = null, drawableBubbleScore = null;
	/**
	 * The bubble background picked by the last setSenderType or setContentType call; it is put
	 * back on whichever of tvBubble or ivBubble becomes visible.
	 */
	private Drawable bubbleDrawable = null;
	private Drawable drawableMsgSendFail = null;
	private static Drawable drawableMsgSendFailNormal = null, drawableMsgSendFailPressed = null;
	private Context mContext = null;
	/**
	 * Holds the last value passed to setContentType, as returned by getContentType; it stays 0
	 * until that is called.
	 */
	private int type = 0;	//消息类型
	
	public interface OnScoreSubmitFinishListener {
		void onSubmitFinish(int score, boolean isOk);
	}
	/** 当前评价layout */
	LinearLayout ratingLayout = null;
	/** 评价语 */
	TextView ratingTv = null;
	/** the rating bar */
	RatingBar ratingBar = null;
	/** 提交评分button */
	Button ratingBtn = null;
	/** 提交评价的task */
	private AsyncTask<String, Integer, String> submitScoreTask = null;
	
	public ListItemView(Context context) {
		super(context);
		init(context);
	}
	
	private Drawable getScoreBg() {
		if(drawableBubbleScore == null) {
			// Loaded lazily and kept on this row, so only rows that show a rating panel load it.
			drawableBubbleScore = Config.getDrawableFitDpi("ocs_bubble_notice.9.png", new int[] {1, 2, 3, 4});
		}
		return drawableBubbleScore;
	}

	private void init(Context context) {
		mContext = context;
		
		// drawableManA stands for the whole static group: if it is still null, none of the five
		// shared icons have been loaded yet.
		if(drawableManA == null) {
			drawableManA = Config.getDrawable("ocs_head_a.png");
			drawableManB = Config.getDrawable("ocs_head_b.png");
			drawableTime = Config.getDrawable("ocs_ic_time.png");
			
			drawableMsgSendFailNormal =  Config.getDrawable("ocs_msg_send_fail.png");
			drawableMsgSendFailPressed = Config.getDrawable("ocs_msg_send_fail_pressed.png");
		}
		
		// A per-row drawable built from the normal and pressed send-fail images; showStatus uses
		// it as the background of the tappable fail button.
		drawableMsgSendFail = Config.getDrawable("ocs_msg_send_fail.png", "ocs_msg_send_fail_pressed.png");
		
		drawableBubbleA = Config.getDrawableFitDpi("ocs_bubble_a.9.png", new int[] {1, 2, 3, 4});
		drawableBubbleB = Config.getDrawableFitDpi("ocs_bubble_b.9.png", new int[] {1, 2, 3, 4});
		drawableBubbleNotice = Config.getDrawableFitDpi("ocs_bubble_notice.9.png", new int[] {1, 2, 3, 4});
		
		/*
		 * line
		 */
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xffDADADA);
		this.setPadding(Config.dpiToPx(16.0F), Config.dpiToPx(10.0F), Config.dpiToPx(16.0F), Config.dpiToPx(10.0F));
		/* title */
		titleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(temp);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setPadding(0,0,0,Config.dpiToPx(2.0F));
		this.addView(titleLayout);
		
		// The name text and the clock icon share this 14dp height, so the title row lines up.
		int infoDbH = 14;
		
		/*title - man*/
		ivMan = new ImageView(context);
		temp = Config.getLinearLayoutParamsFitHeightDpi(drawableManA, 18);
		ivMan.setLayoutParams(temp);
		/*title - name*/
		tvName = new TextView(context);
		temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvName.setLayoutParams(temp);
		// The size is passed in pixels after dpiToPx, so the text scales with screen density but
		// not with the system font size setting.
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(infoDbH));
		tvName.setTextColor(0xff635553);
		tvName.setText("示例客服");
		tvName.getPaint().setFakeBoldText(true);
		
		/*title - time - icon*/
		ivTime = new ImageView(context);
		temp = Config.getLinearLayoutParamsFitHeightDpi(drawableTime, infoDbH);
		temp.leftMargin = Config.dpiToPx(8.0F);
		temp.rightMargin = Config.dpiToPx(8.0F);
		ivTime.setLayoutParams(temp);
		ivTime.setBackgroundDrawable(drawableTime);
		/*title - time - text*/
		tvTime = new TextView(context);
		temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTime.setLayoutParams(temp);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
		tvTime.setTextColor(0xffA1A1A1);
		
		/*
		 * bubble
		 */
		bubbleLayout = new LinearLayout(context);
		temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bubbleLayout.setLayoutParams(temp);
		bubbleLayout.setGravity(Gravity.CENTER_VERTICAL);
		bubbleLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(bubbleLayout);
		
		/*bubble - text*/
		tvBubble = new TextView(context);
		temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvBubble.setLayoutParams(temp);
		tvBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16.0F));
		tvBubble.setTextColor(0xff393939);
		tvBubble.setText("您好~！");
		// 长按复制功能
		tvBubble.setOnLongClickListener(new OnLongClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(tvBubble.getText().toString());
	            Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();                  
	            return true;
			}
		});
		// Web links, emails, phone numbers and map addresses in the bubble text are made tappable.
		tvBubble.setAutoLinkMask(Linkify.ALL);
		bubbleLayout.addView(tvBubble);
		
		// ivBubble must exist before any setSenderType or setContentType call, because both add it
		// to bubbleLayout and set its background.
		initIvBubble();
		
		// pbLayout is built here but is not added to any parent; setSenderType places it beside
		// the bubble, on the outer side for agent rows and the inner side for user rows.
		pbLayout = new FrameLayout(mContext);
		temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		temp.width = Config.dpiToPx(25.0F);
		temp.height = Config.dpiToPx(25.0F);
		temp.leftMargin = Config.dpiToPx(3.0F);
		temp.rightMargin = Config.dpiToPx(3.0F);
		pbLayout.setLayoutParams(temp);
		// Clickable so the send-fail background set by showStatus can take taps through
		// failOnClickListener.
		pbLayout.setClickable(true);
		
		pb = new ProgressBar(mContext);
		FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pbParams.width = Config.dpiToPx(22.0F);
		pbParams.height = Config.dpiToPx(22.0F);
		pbParams.gravity = Gravity.CENTER;
		pb.setLayoutParams(pbParams);
		// Turns off indeterminate mode for the progress bar.
		pb.setIndeterminate(false);
		pbLayout.addView(pb);
	}
	
	void showTitle(boolean isShow) {
		titleLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	//复制到粘贴板方法
	@SuppressWarnings("deprecation")
	private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);                                                                                                                          
        clipboard.setText(text);
	}
	
	int getContentType() {
		return type;
	}
	
	/**
	 * 指定senderType
	 * @param senderType
	 */
	void setSenderType(int senderType) {
		// Agent rows are aligned left in the order avatar, name, clock, time, with the bubble
		// before the status spinner. User rows mirror this on the right. Any value matching
		// neither type leaves the row as it is.
		if(senderType == DataChat.SENDER_TYPE_KF) {
			titleLayout.removeAllViews();
			titleLayout.setVisibility(View.VISIBLE);
			titleLayout.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			bubbleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			ivMan.setBackgroundDrawable(drawableManA);
			tvName.setPadding(Config.dpiToPx(8.0F), 0, Config.dpiToPx(0.0F), 0);
			titleLayout.addView(ivMan);
			titleLayout.addView(tvName);
			titleLayout.addView(ivTime);
			titleLayout.addView(tvTime);
			
			// Width goes back to WRAP_CONTENT because a reused row may have been stretched to
			// FILL_PARENT by setContentType for a notice.
			tvBubble.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			tvBubble.setBackgroundDrawable(drawableBubbleA);
			ivBubble.setBackgroundDrawable(drawableBubbleA);
			bubbleDrawable = drawableBubbleA;
			// Clearing first stops a reused row from adding the same children twice, which would
			// throw since a view can have only one parent.
			bubbleLayout.removeAllViews();
			bubbleLayout.addView(tvBubble);
			bubbleLayout.addView(ivBubble);
			bubbleLayout.addView(pbLayout);
		} else if(senderType == DataChat.SENDER_TYPE_USER) {
			titleLayout.removeAllViews();
			titleLayout.setVisibility(View.VISIBLE);
			titleLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			bubbleLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ivMan.setBackgroundDrawable(drawableManB);
			tvName.setPadding(Config.dpiToPx(0.0F), 0, Config.dpiToPx(8.0F), 0);
			titleLayout.addView(tvTime);
			titleLayout.addView(ivTime);
			titleLayout.addView(tvName);
			titleLayout.addView(ivMan);
			
			tvBubble.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			tvBubble.setBackgroundDrawable(drawableBubbleB);
			ivBubble.setBackgroundDrawable(drawableBubbleB);
			bubbleDrawable = drawableBubbleB;
			bubbleLayout.removeAllViews();
			bubbleLayout.addView(pbLayout);
			bubbleLayout.addView(tvBubble);
			bubbleLayout.addView(ivBubble);
		}
	}
	
	/**
	 * 指定内容类型
	 * @param type
	 */
	void setContentType(int type) {
		this.type = type;
		// A notice hides the title and stretches the bubble across the row with no status spinner.
		// Called after setSenderType, this replaces the children that call added.
		if(type == DataChat.DATA_TYPE_NOTICE) {
			titleLayout.setVisibility(View.GONE);
			tvBubble.setBackgroundDrawable(drawableBubbleNotice);
			ivBubble.setBackgroundDrawable(drawableBubbleNotice);
			bubbleDrawable = drawableBubbleNotice;
			tvBubble.getLayoutParams().width = LayoutParams.FILL_PARENT;
			bubbleLayout.removeAllViews();
			bubbleLayout.addView(tvBubble);
			bubbleLayout.addView(ivBubble);
		} else if(type == DataChat.DATA_TYPE_SCORE) {
			titleLayout.setVisibility(View.GONE);
			// A score row replaces the whole bubble content with the rating panel, which is built
			// once and kept for later reuse.
			initRatingLayout();
			bubbleLayout.removeAllViews();
			bubbleLayout.addView(ratingLayout);
		}
	}
	
	/**
	 * SENDING shows the spinner; OK and SEND_FAIL hide it. Only SEND_FAIL gives pbLayout the fail
	 * icon and the tap handler, so a retry can start only from a failed row. Unknown status values
	 * change nothing.
	 */
	void showStatus(int status, View.OnClickListener failOnClickListener) {
		switch(status) {
			case DataChat.STATUS_OK:
				// The visibility checks skip a setVisibility call when the state already matches.
				if(pb.getVisibility() != View.GONE) {
					pb.setVisibility(View.GONE);
				}
				pbLayout.setOnClickListener(null);
				pbLayout.setBackgroundDrawable(null);
				
				break;
			case DataChat.STATUS_SENDING:
				if(pb.getVisibility() != View.VISIBLE) {
					pb.setVisibility(View.VISIBLE);
				}
				pbLayout.setOnClickListener(null);
				pbLayout.setBackgroundDrawable(null);
				break;
			case DataChat.STATUS_SEND_FAIL:
				if(pb.getVisibility() != View.GONE) {
					pb.setVisibility(View.GONE);
				}
				pbLayout.setOnClickListener(failOnClickListener);
				pbLayout.setBackgroundDrawable(drawableMsgSendFail);
				break;
			default:
				break;
		}
	}
	
	void setBubbleText(String text) {
		//设置
		lastText = text;
		if(tvBubble.getVisibility() != View.VISIBLE) {
			tvBubble.setVisibility(View.VISIBLE);
			// setBubbleImage clears this background, so it is put back here when the row switches
			// from image to text.
			tvBubble.setBackgroundDrawable(bubbleDrawable);
		}
		
		if(ivBubble.getVisibility() != View.GONE) {
			ivBubble.setVisibility(View.GONE);
			// The bitmap and background are released so a reused row does not keep the last image
			// in memory while hidden.
			ivBubble.setImageBitmap(null);
			ivBubble.setBackgroundDrawable(null);
		}
		
		// Each <img> in the HTML is resolved by imageGetter while parsing, one call per image
		// source.
		tvBubble.setText(Html.fromHtml(text, imageGetter, null));
	}
	
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// Allows at most one download at a time per row. While one runs, any other missing image
		// in the text gets only the placeholder and is fetched on a later parse.
		boolean isRunning = false;
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// The cache file is named from the URL, so the same image URL maps to the same file in
			// each row and is downloaded only once.
			String path = PathOcs.getSDPathImg() + OcsCtrl.urlToName(source);
			File f = new File(path);
			if(! f.exists()) {
				if(isRunning == false) {
					isRunning = true;
					LogUtil.dev("sdk", "img " + source);
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							try {
								// Any return of zero or more from downloadFile counts as success;
								// only then is the path passed to onPostExecute.
								if (NetUtil.downloadFile(source, path, null) >= 0) {
									return path;
								}
							} catch (SsjjSdkException e) {
								e.printStackTrace();
							}
							return null;
						}
						protected void onPostExecute(String result) {
							isRunning = false;
							LogUtil.dev("sdk", "finsh " + path);
							// Parsing lastText again calls this getter a second time, and an image
							// that is now on disk is loaded instead of the placeholder. It uses
							// whatever text was set most recently, not the text that started the
							// download. A failed download keeps the placeholder until the text is
							// set again, so it is not fetched over and over.
							if (result != null) {
								setBubbleText(lastText);
							}
						};
					}.execute();
				}
				
				// The placeholder is loaded on first need and shared by every row through the
				// static field.
				if(drawableFaceTemp == null) {
					drawableFaceTemp = Config.getDrawable("ocs_ic_face_tmp.png");
				}
				drawable = drawableFaceTemp;
			} else {
				drawable = Drawable.createFromPath(path);
				LogUtil.dev("sdk", "load " + path);
				// A partial or undecodable file shows the placeholder.
				if (drawable == null) {
					drawable = drawableFaceTemp != null ? drawableFaceTemp : Config.getDrawable("ocs_ic_face_tmp.png");
				}
			}
			
            // Bounds are the intrinsic size times screen density, e.g. a 24x24 image at density
            // 2.0 is drawn 48x48 pixels.
            float scale = Config.density;
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
            return drawable;
		}
		
	};
	
	private static Drawable drawableFaceTemp = null;
	private String lastText = "";
	
	
	/**
	 * Only the first call creates the view; CENTER_INSIDE shrinks a large bitmap to fit but never
	 * enlarges a small one.
	 */
	void initIvBubble() {
		if(ivBubble == null) {
			ivBubble = new ImageView(mContext);
			LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ivBubble.setLayoutParams(temp);
			ivBubble.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}
	
	/**
	 * Mirrors setBubbleText: hides the text bubble and moves the stored bubble background onto the
	 * image view before setting the bitmap.
	 */
	void setBubbleImage(Bitmap bm) {
		initIvBubble();
		if(tvBubble.getVisibility() != View.GONE) {
			tvBubble.setVisibility(View.GONE);
			tvBubble.setBackgroundDrawable(null);
		}
		if(ivBubble.getVisibility() != View.VISIBLE) {
			ivBubble.setVisibility(View.VISIBLE);
			ivBubble.setBackgroundDrawable(bubbleDrawable);
		}
		ivBubble.setImageBitmap(bm);
	}
	
	/** 设置评分layout的值 */
	public void setRating(int score, String name, String sessionId, String ocsKey,
			OnScoreSubmitFinishListener onSubmitFinishlistener) {
		// Builds the panel if setContentType has not yet done so, because this can be called first
		// on a fresh row.
		initRatingLayout();
		// A score of zero or less means not rated yet: the panel is reset and gets a submit
		// listener for this session. A positive score, e.g. 3, shows three stars and locks the
		// panel as already rated.
		if(score <= 0) {
			ratingBar.setRating(0);
			ratingBtn.setText("提交评价");
			ratingBar.setEnabled(true);
			ratingBtn.setEnabled(true);
			ratingBtn.setOnClickListener(new ScoreOnClickListener(onSubmitFinishlistener, sessionId, ocsKey));
		} else {
			ratingBar.setRating(score);
			ratingBtn.setText("已评价");
			ratingBar.setEnabled(false);
			ratingBtn.setEnabled(false);
			ratingBtn.setOnClickListener(null);
		}
	}
	
	/** 初始化评分layout */
	private void initRatingLayout() {
		// The whole panel is built only once per row; later calls only change its values through
		// setRating.
		if(ratingLayout == null) {
			ratingLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ratingLayout.setLayoutParams(llp);
			ratingLayout.setOrientation(LinearLayout.VERTICAL);
			ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			ratingLayout.setBackgroundDrawable(getScoreBg());
			
			ratingTv = new TextView(mContext);
			ratingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16.0F));
			ratingTv.setTextColor(0xff393939);
			ratingTv.setText("【系统提示】客服已结束本次会话，请您为本次服务打分：");
			
			ratingLayout.addView(ratingTv);
			
			
			LinearLayout layout = new LinearLayout(mContext);
			llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(llp);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			ratingLayout.addView(layout);
			
			ratingBar = new RatingBar(mContext);
			llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ratingBar.setLayoutParams(llp);
			// A step of 1 over 5 stars allows only whole scores 1 to 5, or 0 for none, which is
			// what the submit code casts to int.
			ratingBar.setStepSize(1);
			ratingBar.setMax(5);
			ratingBar.setRating(0);
			ratingBar.setNumStars(5);
			layout.addView(ratingBar);
			
			LinearLayout layoutTxt = new LinearLayout(mContext);
			llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutTxt.setLayoutParams(llp);
			layoutTxt.setOrientation(LinearLayout.HORIZONTAL);
			layoutTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(layoutTxt);
			
			// Five labels, one under each star, from worst to best; weight 1 on each spreads them
			// evenly across the width.
			String[] msg = new String[] {"恶劣","较差","一般","较好","非常满意"}; 
			for(int i = 0; i < msg.length; i++) {
				TextView tv = new TextView(mContext);
				llp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llp.weight = 1;
				
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(llp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12.0F));
				tv.setTextColor(0xff393939);
				tv.setText(msg[i]);
				layoutTxt.addView(tv);
			}
			
			ratingBtn = new Button(mContext);
			llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.topMargin = Config.dpiToPx(10.0F);
			ratingBtn.setLayoutParams(llp);
			ratingBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16.0F));
			ratingBtn.setTextColor(0xff393939);
			ratingBtn.setText("提交评价");
			// A default listener with no callback and empty ids; setRating replaces it when the
			// panel is given a real session.
			ratingBtn.setOnClickListener(new ScoreOnClickListener(null, "", ""));
			layout.addView(ratingBtn);
		}
	}
	
	/**
	 * Holds the session and key for one submission and works on this row's shared ratingBar and
	 * ratingBtn.
	 */
	private class ScoreOnClickListener implements OnClickListener {
		OnScoreSubmitFinishListener onSubmit = null;
		String sessionId = "";
		String ocsKey = "";
		public ScoreOnClickListener(OnScoreSubmitFinishListener onSubmit, String sessionId, String ocsKey) {
			this.onSubmit = onSubmit;
			this.sessionId = sessionId;
			this.ocsKey = ocsKey;
		}
		@Override
		public void onClick(View v) {
			// A rating of 0 means no star was chosen, so the user is asked to rate first and
			// nothing is sent.
			if(ratingBar.getRating() == 0) {
				String msg = "请先评价，再提交";
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			} else {
				SEventLog.record(mContext, "ocs", "click_score", "");
				// Controls are locked while submitting; onPostExecute unlocks them, or keeps them
				// locked as rated on success.
				ratingBtn.setText("正在提交...");
				ratingBar.setEnabled(false);
				ratingBtn.setEnabled(false);
				
				// While submitScoreTask is set, a further click starts no second request;
				// onPostExecute clears it so a later retry can run.
				if(submitScoreTask == null && onSubmit != null) {
					submitScoreTask = new AsyncTask<String, Integer, String>(){

						@Override
						protected String doInBackground(String... params) {
							String result = null;
							try {
								// The rating is read on the background thread and cast to int,
								// e.g. 4.0 stars is sent as 4.
								result = NetOcs.submitScore(sessionId, (int)ratingBar.getRating(), ocsKey);
							} catch (SsjjSdkException e) {
								e.printStackTrace();
							}
							return result;
						}

						@Override
						protected void onPostExecute(String result) {
							LogUtil.dev("sdk", result + "");
							submitScoreTask = null;
							String msg = null;
							boolean isOk = false;
							// A null or blank reply counts as failure. Otherwise the reply is read
							// as JSON whose code 1 means success; any other code shows the server
							// message with the score and session id.
							if(result != null && result.trim().length() != 0) {
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									if(code != 1) {
										msg = "评价失败! " + json.getString("msg");
										msg += "\nscore: " + ratingBar.getRating();
										msg += "\nsessionId: " + sessionId;
									} else {
										msg = "评价成功，感谢您对我们服务质量的反馈。";
										isOk = true;
									}
								} catch (JSONException e) {
									// On a JSON parse error msg stays null, so no toast is shown,
									// and isOk stays false, so the controls are unlocked for a
									// retry.
									e.printStackTrace();
								}
							} else {
								msg = "评价失败，请稍后重试!";
							}
							
							if(msg != null) {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
							if(isOk) {
								ratingBtn.setText("已评价");
								ratingBar.setEnabled(false);
								ratingBtn.setEnabled(false);
								SEventLog.record(mContext, "ocs", "score_succeed", "");
							} else {
								ratingBtn.setText("提交评价");
								ratingBar.setEnabled(true);
								ratingBtn.setEnabled(true);
								SEventLog.record(mContext, "ocs", "score_failed", "");
							}
							// The callback gets the shown rating and the outcome on both paths, so
							// the caller can record the score or allow another try.
							onSubmit.onSubmitFinish((int)ratingBar.getRating(), isOk);
						}
						
					};
					submitScoreTask.execute();
				}
				
			}
		}
		
	};
}
