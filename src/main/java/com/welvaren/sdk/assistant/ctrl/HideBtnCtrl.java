/*
 * Handles the menu's hide action by asking for confirmation before hiding the assistant.
 * OnClickShow logs the click, reads hidenType from the loaded config and shows either a plain
 * confirm dialog or one with a looping flip-phone guide animation; confirming vibrates briefly and
 * hides the plugin. Both dialogs use the static mDialog slot, so closeDialog can dismiss whichever
 * is open. A dialog still showing after one second cancels the auto-hide timer, and any dismissal
 * restarts it.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaren.sdk.AssisBaseLanguageUtils;
import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.assi.AssiManager;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.DataHide;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.utils.SEventLog;

public class HideBtnCtrl {
	
    public static class OnClickShow implements View.OnClickListener {
		Context context;
		DataHide data;
		
		/**
		 * The item's eventData must be a DataHide, or this cast fails when the button is built.
		 */
		OnClickShow(Context ctx, EventItem item){
			this.context = ctx;
			data = (DataHide)item.eventData;
		}

		public void onClick(View v) {
			SEventLog.record(context, "assi", "acm_hide", "");
			
			ConfigAll config = PluginManager.getInstance().getConfigAll();
			// If no config or dataProperty is loaded, no dialog opens and only the no-data toast
			// is shown.
			if (config != null && config.dataProperty != null) {
				int hidenType = config.dataProperty.hidenType;
				// Only hidenType 2 selects the flip guide; every other value, including 0, uses
				// the plain dialog.
				if (hidenType == 2) {//翻转手机控制
					showOverturnHideDlg(context);
			     } else {//默认控制
			    	 showNormalHideDlg(context);
			     }
			} else {
				Toast.makeText(context, AssisBaseLanguageUtils.getValue("暂无数据！"), Toast.LENGTH_SHORT).show();
			}
		}
		
		// 弹出提示框
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void showNormalHideDlg(Context ctx){
			AlertDialog.Builder builder;
			// The themed Builder constructor exists only from Honeycomb on, so older devices get
			// the default theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			}else{
				builder = new AlertDialog.Builder(ctx);
			}
			builder.setTitle(AssisBaseLanguageUtils.getValue("确定隐藏小助手吗!"));
			builder.setMessage(AssisBaseLanguageUtils.getValue("隐藏后“摇一摇”可以再出现哦。"));
			builder.setPositiveButton(AssisBaseLanguageUtils.getValue("隐藏"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 50 ms vibration runs before hide() as tactile feedback for the confirmed
					// action.
					VibratorCtrl.getInstance().vibrator(50);
        			Plugin.getInstance().hide();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(AssisBaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Drawable d = Config.getDrawable("assi_sprite_mid_pressed.png");
			builder.setIcon(d);
			final AlertDialog dlg = builder.create();
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Activity)context).getWindow().getDecorView().postDelayed(new Thread() {
						public void run() {
							if (dlg.isShowing()) {
								AssiManager.getInstance().cancelTimeForHide();
							}
						}
					}, 1000);
				}
			});
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the shared slot keeps closeDialog from dismissing a stale dialog,
					// and restarting the timer pairs with the cancel made on show.
					mDialog = null;
					AssiManager.getInstance().startTimeForHide();
				}
			});
		    // The dialog is stored before show() so closeDialog can reach it as soon as it
		    // appears.
		    mDialog = dlg;
		    
			dlg.show();
		}
		
		// 翻转
		private static Dialog mDialog = null;
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void showOverturnHideDlg(Context ctx){
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			}else{
				builder = new AlertDialog.Builder(ctx);
			}
			builder.setTitle(AssisBaseLanguageUtils.getValue("翻一翻可以显示/隐藏哦!"));
			builder.setPositiveButton(AssisBaseLanguageUtils.getValue("隐藏"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					VibratorCtrl.getInstance().vibrator(50);
        			Plugin.getInstance().hide();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(AssisBaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Drawable d = Config.getDrawable("assi_sprite_mid_pressed.png");
			builder.setIcon(d);
			
			LinearLayout layout = new LinearLayout(ctx);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setGravity(Gravity.CENTER);
			
			ImageView iv = new ImageView(ctx);
			final AnimationDrawable ad = new AnimationDrawable();
			
			final Resources resources = ctx.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// A screen wider than tall is treated as landscape. It uses the hs frames with the
			// image fitted to height 150, while portrait uses the vs frames fitted to width 150.
			boolean isHS = metrics.widthPixels > metrics.heightPixels;
			final String tpl;
			final int[] idx;
			final int[] duration;
			if (isHS) {// 横屏
				tpl = "assi_guide_hs_0";
				// The frames play 1, 2, 3, 2, 1 with durations 1000, 500, 1000, 500 and 100 ms, so
				// one cycle lasts 3100 ms before repeating.
				idx = new int[]{1,2,3,2,1};
				duration = new int[]{1000,500,1000,500,100};
				Drawable dbmp = Config.getDrawable(tpl+"1.png");
				LinearLayout.LayoutParams p = Config.getLinearLayoutParamsFitHeightDpi(dbmp, 150);
				iv.setLayoutParams(p);
			} else {// 竖屏
				tpl = "assi_guide_vs_0";
				idx = new int[]{1,2,3,2,1};
				duration = new int[]{1000,500,1000,500,100};
				Drawable dbmp = Config.getDrawable(tpl+"1.png");
				LinearLayout.LayoutParams p = Config.getLinearLayoutParamsFitWidthDpi(dbmp, 150);
				iv.setLayoutParams(p);
			}
			for (int i = 0; i < idx.length; i++) {
				d = Config.getDrawable(tpl+idx[i]+".png");
				// Each frame is cast to BitmapDrawable, so these guide images must load as
				// bitmaps.
				BitmapDrawable bmpd = (BitmapDrawable) d;
				ad.addFrame(bmpd, duration[i]);
			}
			iv.setBackgroundDrawable(ad);
			
			layout.addView(iv);
			builder.setView(layout);
			
			final AlertDialog dlg = builder.create();
			// The animation loops and is started before the dialog shows; the dismiss listener
			// stops it.
			ad.setOneShot(false);// true播放一次, false播完后继续播放
			ad.start();
			mDialog = dlg;
			
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Activity)context).getWindow().getDecorView().postDelayed(new Thread() {
						public void run() {
							if (dlg.isShowing()) {
								AssiManager.getInstance().cancelTimeForHide();
							}
						}
					}, 1000);
				}
			});
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ad.stop();// 停止播放
					mDialog = null;
					AssiManager.getInstance().startTimeForHide();
				}
			});
			
			dlg.show();
		}
		
		/**
		 * This is a no-op when no dialog is stored. Dismissing runs the dismiss listener, which
		 * clears mDialog and restarts the auto-hide timer.
		 */
		public static void closeDialog() {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
    
}
