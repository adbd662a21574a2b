/*
 * Turns a menu entry's event type into a click action that opens one of the sibling controllers
 * (share, web, image, pay, OCS menu, hide, society), and builds the floating menu's image buttons
 * around those actions. getMenuItemOnClickListener returns just the listener. createBtnItem also
 * loads the normal and pressed images for the entry's icon, sizes the button to the menu height,
 * and ignores a tap when the drag listener reports movement. Event types are matched
 * case-insensitively, and an unmatched type gives no action.
 */
package com.welvaren.sdk.assistant.ctrl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaren.sdk.AssisBaseLanguageUtils;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.entity.Icons;
import com.welvaren.sdk.assistant.ui.FloatView;

public class EventCtrl {
	/**
	 * Compares item.eventType against each known type without regard to case and returns the
	 * matching listener. It returns null when no branch assigns one, so callers must handle a null
	 * result.
	 */
	public static View.OnClickListener getMenuItemOnClickListener(final Context ctx, EventItem item){
        
    	View.OnClickListener l = null;
    	if ("SHARE_LINK".equalsIgnoreCase(item.eventType)) {
    		l = new ShareCtrl.OnClickShareWeb(ctx, item);
    	}else if ("SHARE_IMG".equalsIgnoreCase(item.eventType)) {
    	}else if ("SHOW_WEB".equalsIgnoreCase(item.eventType)) {
    		l = new WebCtrl.OnClickShowWeb(ctx, item);
    	}else if ("SHOW_NOTICE".equalsIgnoreCase(item.eventType)) {
    		l = new WebCtrl.OnClickShowWeb(ctx, item);
    	}else if ("SHOW_IMG".equalsIgnoreCase(item.eventType)) {
    		l = new ImgCtrl.OnClickShowImg(ctx, item);
    	}else if ("SHOW_PAY".equalsIgnoreCase(item.eventType)) {
    		l = new PayCtrl.OnClickShowPay(ctx, item);
    	}else if ("SHOW_OCS".equalsIgnoreCase(item.eventType)) {
    		l = new OcsMenuCtrl.OnClickShow(ctx, item);
    	}else if ("SHOW_CLOSE".equalsIgnoreCase(item.eventType)) {
    		l = new HideBtnCtrl.OnClickShow(ctx, item);
    	}else if ("SHOW_SOCIETY".equalsIgnoreCase(item.eventType)) {
    		l = new SocietyCtrl.OnClickShowSociety(ctx, item);
    	}
        
    	return l;
	}
	
	/**
	 * Returns null when the icon id has no button name, even if a click action was found. The
	 * caller must therefore skip a null button rather than add it to the layout.
	 */
	public static ImageButton createBtnItem(final Context ctx, EventItem item, final FloatView.CheckMoveListener listener){
    	final View.OnClickListener onClickFinal;
    	
    	String bgName = Icons.getBtnName(item.iconId);
    	
    	// The button is created before the type chain because the SHARE_IMG action is built on the
    	// button itself rather than on the item.
    	ImageButton btn = new ImageButton(ctx);
    	
    	if ("SHARE_LINK".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new ShareCtrl.OnClickShareWeb(ctx, item);
    	}else if ("SHARE_IMG".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new ShareCtrl.OnClickShareImg(ctx, btn);
    	}else if ("SHOW_WEB".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new WebCtrl.OnClickShowWeb(ctx, item);
    	}else if ("SHOW_NOTICE".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new WebCtrl.OnClickShowWeb(ctx, item);
    	}else if ("SHOW_IMG".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new ImgCtrl.OnClickShowImg(ctx, item);
        }else if ("SHOW_PAY".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new PayCtrl.OnClickShowPay(ctx, item);
        }else if ("SHOW_OCS".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new OcsMenuCtrl.OnClickShow(ctx, item);
        }else if ("SHOW_CLOSE".equalsIgnoreCase(item.eventType)) {
    		onClickFinal = new HideBtnCtrl.OnClickShow(ctx, item);
        }else if ("SHOW_SOCIETY".equalsIgnoreCase(item.eventType)) {
        	// SHOW_SOCIETY opens the society screen only when the install flag is set; otherwise
        	// the same item is shown as a web page.
        	if(PluginManager.isInstallGameBoxFlag) {
        		onClickFinal = new SocietyCtrl.OnClickShowSociety(ctx, item);
        	} else {
        		onClickFinal = new WebCtrl.OnClickShowWeb(ctx, item);
        	}
        }else{
    		onClickFinal = null;
    	}
        
    	
        // Icon images are named "<bgName>.png" and "<bgName>_pressed.png", and the pair is
        // combined into one pressed-state background.
        if (bgName != null) {
        	String nameN = bgName+".png";
        	String nameP = bgName+"_pressed.png";
        	
        	Drawable drawableMid = Config.getDrawable(nameN, nameP);
        	btn.setBackgroundDrawable(drawableMid);
        	// The layout size is derived from the drawable against ConfigUI.btnMenuHeight, so
        	// every menu button shares one height.
        	LinearLayout.LayoutParams layoutParamsMid = Config.getLinearLayoutParamsFitHeightDpi(drawableMid, ConfigUI.btnMenuHeight);
        	btn.setLayoutParams(layoutParamsMid);
        	
        	btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When hasMove() is true the touch was a drag of the floating view, so the
					// click is swallowed instead of firing the action.
					if (!listener.hasMove()) {
						if (onClickFinal != null) {
							onClickFinal.onClick(v);
						} else {
							// A type with no action still produces a visible button, and tapping
							// it shows the localized no-data toast.
							Toast.makeText(v.getContext(), AssisBaseLanguageUtils.getValue("暂无数据"), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
        } else {
        	btn = null;
        }
        
        return btn;
	}

}
