/*
 * Maps numeric assistant menu ids to resource-style name strings: getName returns the menu name
 * and getBtnName the button name, each returning null for an id it has no case for. Ids are
 * grouped by thousands: sharing in the 1000s, messages and pictures in the 2000s, web pages in the
 * 3000s, hide at 4001 and society at 5001.
 */
package com.welvaren.sdk.assistant.entity;

public class Icons {
	
	//分享游戏
	public static final int SHARE_GAME = 1001;
	//分享本地图
	public static final int SHARE_IMG = 1002;
	
	
	//消息
	public static final int NOTICE = 2001;//消息
	public static final int SHOW_OCS = 2009;
	
	//用户
	public static final int WEB_USER = 3001;//用户
	public static final int WEB_CHARGE = 3003;//充值
	
	//官网
	public static final int WEB_HOME = 3004;//官网
	
	//论坛
	public static final int WEB_BBS = 3002;//论坛
	public static final int WEB_ACTIVITY = 3005;//活动
	public static final int WEB_GIFT = 3009;//礼包
	
	//隐藏
	public static final int MENU_HIDE = 4001;//隐藏
	
	//社群
	public static final int SHOW_SOCIETY = 5001;//社群
	
	//扩展
	public static final int SHOW_PIC = 2002;//图片
	
	
	public static String getName(int id){
		String ret = null;
		switch (id) {
		case NOTICE:
			ret = "assi_menu_notice";
			break;
		case SHOW_OCS:
			ret = "assi_menu_ocs";
			break;
		// Several ids share one name: SHOW_PIC, WEB_USER and WEB_CHARGE all give "assi_menu_user",
		// and both share ids give "assi_menu_share".
		case SHOW_PIC:
			ret = "assi_menu_user";
			break;
			
		case WEB_USER:
			ret = "assi_menu_user";
			break;
		case WEB_CHARGE:
			ret = "assi_menu_user";
			break;
		case WEB_HOME:
			ret = "assi_menu_home";
			break;
			
		case WEB_BBS:
			ret = "assi_menu_bbs";
			break;
		case WEB_ACTIVITY:
			ret = "assi_menu_activity";
			break;
		case WEB_GIFT:
			ret = "assi_menu_gift";
			break;
			
		case SHOW_SOCIETY:
			ret = "assi_menu_society";
			break;
			
		case SHARE_GAME:
			ret = "assi_menu_share";
			break;
		case SHARE_IMG:
			ret = "assi_menu_share";
			break;
		case MENU_HIDE:
			ret = "assi_menu_hide";
			break;
			
		default:
			break;
		}
		return ret;
	}
	/**
	 * Unlike getName, there is no case for MENU_HIDE or SHOW_SOCIETY, so both return null here,
	 * and SHOW_PIC reuses the OCS button name.
	 */
	public static String getBtnName(int id){
		String ret = null;
		switch (id) {
		case NOTICE:
			ret = "btn_notice";
			break;
		case SHOW_OCS:
			ret = "btn_ocs";
			break;
			
		case WEB_USER:
			ret = "btn_user";
			break;
		case WEB_CHARGE:
			ret = "btn_charge";
			break;
			
		case WEB_HOME:
			ret = "btn_official_site";
			break;
			
		case WEB_BBS:
			ret = "btn_bbs";
			break;
		case WEB_ACTIVITY:
			ret = "btn_activity";
			break;
		case WEB_GIFT:
			ret = "btn_gift";
			break;
			
		case SHARE_GAME:
			ret = "btn_share_game";
			break;
		case SHARE_IMG:
			ret = "btn_share_img";
			break;
			
		case SHOW_PIC:
			ret = "btn_ocs";
			break;
			
		default:
			break;
		}
		return ret;
	}
}
