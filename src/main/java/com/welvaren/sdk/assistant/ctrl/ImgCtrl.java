/*
 * Shows a dialog that pages through a list of images, each fetched from a URL into a local cache
 * file and reused only when the file's size and MD5 match the values in its DataImg.
 * OnClickShowImg opens the dialog from a menu click, and getDlgContentView builds a ViewPager of
 * per-image pages plus a close button. Each page holds a RingProgress at child 0 and an ImageView
 * at child 1, and showImg(DataImg, View) depends on that order. showImg runs for the first page
 * when the view is built and again for each page the user selects. On a cache miss it starts a
 * DownloadImgTask, which reports percent progress and then shows the bitmap.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvaren.sdk.AssisBaseLanguageUtils;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.assistant.SsjjNet;
import com.welvaren.sdk.assistant.entity.DataImg;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.ui.RingProgress;
import com.welvaren.sdk.assistant.ui.SdkDialog;
import com.welvaren.sdk.assistant.ui.SimplePagerAdapter;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.CyptoUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.MsgUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.SLog;
import com.welvaren.sdk.utils.SsjjSdkException;

import java.io.File;
import java.util.ArrayList;

public class ImgCtrl {
	private static final String TAG = ImgCtrl.class.getSimpleName();
	
	/**
	 * The dialog is final so the close listener can capture it and dismiss it, and the content
	 * view is built before setContentView.
	 */
	static void showImg(Context context, ArrayList<DataImg> dataImgs) {
		final Dialog dlg = SdkDialog.getDialog(context);
		View view = getDlgContentView(context, dataImgs, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.setContentView(view);
		
		dlg.show();
	}
	
	/**
	 * The close button is added after the content frame, so it is drawn on top of the pager at the
	 * top-right corner.
	 */
	private static View getDlgContentView(Context context, ArrayList<DataImg> dataImgs, OnClickListener listener) {
		FrameLayout layout = new FrameLayout(context);
		
		// 内容框容器
		FrameLayout layoutContent = new FrameLayout(context);
		layout.addView(layoutContent);
		FrameLayout.LayoutParams layoutContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutContent.setLayoutParams(layoutContentParams);
		layoutContent.setBackgroundDrawable(Config.getDrawable("dlg_bg_img.9.png"));
		
		ViewPager vp = new ViewPager(context); 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// In both orientations the pager takes the full screen width and height stored in Config.
		if(Config.screenWidth > Config.screenHeight){
			params.width = Config.screenWidth * 1;
			params.height = Config.screenHeight * 1;
		}else{
			params.width = Config.screenWidth * 1;
			params.height = Config.screenHeight * 1;
		}
		params.gravity = Gravity.CENTER;
		vp.setLayoutParams(params);
		
		ArrayList<View> viewList = new ArrayList<View>();
		// The pages must exist before the adapter is set, because the adapter and the page
		// listener share this same list.
		fillImgs(context, dataImgs, viewList);
		
		vp.setAdapter(new SimplePagerAdapter(viewList));
		vp.setOnPageChangeListener(new ImgOnPageChange(dataImgs, viewList));
		
		// ViewPager does not call onPageSelected for the page it starts on, so the first image is
		// loaded here; the size check skips an empty list.
		if(viewList.size() > 0) { //显示第一张图
			showImg(dataImgs.get(0), viewList.get(0));
		}
		
		layoutContent.addView(vp);

		// 关闭按钮
		Button btn = new Button(context);
		FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		btnParams.width = Config.dpiToPx(ConfigUI.btnCloseWidth);
		btnParams.height = Config.dpiToPx(ConfigUI.btnCloseHeight);
		btnParams.gravity = Gravity.RIGHT | Gravity.TOP;
		btn.setLayoutParams(btnParams);
        btn.setBackgroundDrawable(Config.getDrawable("btn_close.png", "btn_close_pressed.png"));
		layout.addView(btn);
		btn.setOnClickListener(listener);
		
		return layout;
	}
	
	/**
	 * Page i wraps dataImgs.get(i), so a pager position indexes both lists; the progress ring is
	 * added first and the ImageView second, matching the getChildAt indexes in showImg.
	 */
	private static void fillImgs(Context context, ArrayList<DataImg> dataImgs, ArrayList<View> viewList) {
		viewList.clear();
		for(int i = 0; i < dataImgs.size(); i++) {
			FrameLayout layout = new FrameLayout(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);
			layout.addView(new RingProgress(context), new FrameLayout.LayoutParams(Config.dpiToPx(48), Config.dpiToPx(48), Gravity.CENTER));
			ImageView iv = new ImageView(context);
			layout.addView(iv);
			viewList.add(layout);
		}
	}
	
	 /**
	  * Images load lazily, and a page that is never selected (other than the first) never
	  * downloads.
	  */
	 static class ImgOnPageChange implements OnPageChangeListener {
		 ArrayList<View> viewList;
		 ArrayList<DataImg> dataImgs;
		 ImgOnPageChange(ArrayList<DataImg> dataImgs, ArrayList<View> viewList) {
			 this.viewList = viewList;
			 this.dataImgs = dataImgs;
		 }
		 @Override
		public void onPageSelected(int position) {
			 showImg(dataImgs.get(position), viewList.get(position));
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	 }
	 
	 static void showImg(DataImg dataImg, View view) {
		 FrameLayout layout = (FrameLayout)view;
		 RingProgress progress = (RingProgress)layout.getChildAt(0);
		 ImageView iv = (ImageView)layout.getChildAt(1);
		 String url = dataImg.imageUrl;
		 
		 // 查找缓存
		 String name = ""+ getSavePath(url);
		 
		 File f;
		 // With no file, size stays -1 and md5 stays empty, so the size comparison below fails for
		 // any expected size other than -1.
		 long size = -1;
		 String md5 = "";
		 if((f = new File(name)).exists()) { //有缓存
			 size = f.length();
			 md5 = CyptoUtil.md5sum(name);
		 }
		 
		 boolean finded = false;
		 // A file whose size matches but whose MD5 differs is deleted before the download; a file
		 // whose size differs is left as it is.
		 if(size == dataImg.imageSize) {
			 if(md5.equalsIgnoreCase(dataImg.imageMd5)) { //找到就从缓存读取
				 finded = true;
			 } else {
				 f.delete(); //文件不匹配, 删除
			 }
		 }
		 
		 if(!finded) { //没找到, 那就去下载
			progress.setVisibility(View.VISIBLE);
			// The running task sits in the progress view's tag, so reselecting a page while it
			// downloads does not start a second download; onPostExecute clears the tag.
			DownloadImgTask task = (DownloadImgTask)progress.getTag();
			if(task == null) {
				DownloadImgTask newTask = new DownloadImgTask(progress, iv);
				progress.setTag(newTask);
			 	// The URL comes first and the cache path second, read back as params[0] and
			 	// params[1] in doInBackground.
			 	newTask.execute(new String[]{dataImg.imageUrl, name});
			}
			iv.setVisibility(View.INVISIBLE);
			return;
		 }
		 
		 // 找到了就读取
		 if(progress.getVisibility() != View.GONE) {
			 progress.setVisibility(View.GONE);
		 }
		 if(iv.getVisibility() != View.VISIBLE) {
			 iv.setVisibility(View.VISIBLE);
		 }
		 // The ImageView's tag records which file it shows, so the bitmap is decoded and faded in
		 // only when that file changes.
		 if(iv.getTag() == null || !name.equalsIgnoreCase((String)iv.getTag())) {
			 Bitmap bm = CommonUtil.loadBitmapFromPath(name);
			 iv.setImageDrawable(new BitmapDrawable(bm));
		     iv.setTag(name);
		     
		     AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		     fadeIn.setDuration(500);
		     iv.startAnimation(fadeIn);
		 }
	 }
	 
	 static String getSaveName(String url) {
		 return CyptoUtil.md5(url);
	 }
	 
	 static String getSavePath(String url) {
		 return SsjjNet.getImageCachePath() + getSaveName(url) + ".jpg";
	 }
	 
	 /**
	  * Downloads one image to its cache path off the UI thread, then shows it in the page's
	  * ImageView and hides the progress ring.
	  */
	 private static class DownloadImgTask extends AsyncTask<String, Integer, String> {
		 RingProgress progress;
		 ImageView iv;
		 /**
		  * Starting at -1 makes sure the first update is drawn, even at 0%.
		  */
		 int lastPrecent = -1;
		 DownloadImgTask(RingProgress progress, ImageView iv) {
			this.progress = progress;
			this.iv = iv;
		 }
		 
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = params[0];
				String savePath = params[1];
				LogUtil.i(TAG, "DownloadImgTask, loading url = " + url);
				NetUtil.downloadFile(url, savePath, new NetUtil.ProgressHandler() {
					
					@Override
					public void onProgress(int curSize, int totalSize) {
						publishProgress(new Integer[]{curSize, totalSize});
					}

					@Override
					public void onFinished(int totalSize) {
						publishProgress(new Integer[]{totalSize, totalSize});
					}
				});
				// The save path returned here is what onPostExecute decodes; on SsjjSdkException
				// null is returned instead.
				return savePath;
			} catch (SsjjSdkException e) {
				e.printStackTrace();
				SLog.e(e);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[]: cur, total
			int precent = (int)(((float)values[0]) / values[1] * 100);
			if(precent != lastPrecent) {
				lastPrecent = precent;
				progress.setProgress100(precent);
			}
		}

		@Override
		protected void onPostExecute(String result) {
		    
			Bitmap bm = CommonUtil.loadBitmapFromPath(result);
			iv.setImageDrawable(new BitmapDrawable(bm));
			iv.setTag(result);
			
			// The ring fades from 1 to 0.1 over 200 ms and is hidden after the same 200 ms delay,
			// while the image fades in over 500 ms.
			progress.postDelayed(new Thread() {
				  public void run() {
					  DownloadImgTask.this.progress.setVisibility(View.GONE);
				  }
				}, 200);
			AlphaAnimation ap = new AlphaAnimation(1f, 0.1f);
			ap.setDuration(200);
			progress.startAnimation(ap);
			
		    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		    fadeIn.setDuration(500);
		    iv.startAnimation(fadeIn);
		    iv.setVisibility(View.VISIBLE);
		    // Clearing the tag lets a later showImg start a fresh download if the cache check
		    // fails again.
		    progress.setTag(null);
		}
	 }
	 
	 /**
	  * eventData is cast without a check, so it must hold a list of DataImg; a null or empty list
	  * shows a toast instead of the dialog.
	  */
	 static class OnClickShowImg implements OnClickListener {
		Context context;
		ArrayList<DataImg> dataImgs;
		@SuppressWarnings("unchecked")
		OnClickShowImg(Context context, EventItem item) {
			this.context = context;
			dataImgs = (ArrayList<DataImg>)item.eventData;
		}
		@Override
		public void onClick(View v) {
			SEventLog.record(context, "assi", "assi_click_menu_show_img", "");
			if(dataImgs != null && dataImgs .size() != 0) {
				ImgCtrl.showImg(context, dataImgs);
			} else {
				MsgUtil.toast(context, AssisBaseLanguageUtils.getValue("暂无图片！"));
			}
			
		}
	 }
}
