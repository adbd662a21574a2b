/*
 * Holds one ad entry: its ids, title, link, image source and loaded image, display timing, and the
 * view and listener used once its image loads. Entries sort by the type field alone.
 */
package com.ixvator.vo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixvator.net.AdsUtil;

/**
 * 广告商信息类
 */
public class Ration implements Comparable<Ration> {

	/** 广告ID*/
	public String aid;
	/** 广告类型ID*/
	public String cid;
	/** 广告标题*/
	public String title = "";
	/** 广告URL*/
	public String link;
	/** 图片*/
	public Drawable image = null;
	public Bitmap bitmap = null;
	/** 图片URL*/
	public String imageLink;
	/** 图片既有变更时间*/
	public String imgModifiedTime;
	/** 图片资源地址*/
	public String dcsDomain;
	/** 本地图片名称*/
	public String localName;
	/** 广告显示时间间隔*/
	public int cycleTime=3;
	/** 获取方式*/
	public int type=0;
	/** 广告显示位置*/
	public int index;
	public int expireTimeout=7200000;
	/** 是否已显示过*/
	public boolean showed=false;
	/** 加载图片imageview*/
	public ImageView imageView=null;
	public Object tag;
	/** 加载成功监听事件*/
	public AdsUtil.OnLoadImageCompleteListener onLoadImageListener=null;
	
	/**
	 * Joins the AdsUtil.md5 result for imageLink with imgModifiedTime, so a new modified time
	 * gives a new name; a null imgModifiedTime is appended as the text "null".
	 */
	public static String getLocalName(Ration ration){
		return AdsUtil.md5(ration.imageLink)+ration.imgModifiedTime;
	}

	@Override
	public int compareTo(Ration another) {
		int comparison=0;
		// The int type is widened to double here. For example, a type of 0 against a type of 2
		// gives -1.
		double anotherData=another.type;
		comparison = (this.type < anotherData ?-1:
		  this.type == anotherData ?0:1);
		return comparison;
	}

	@Override
	public String toString() {
		// Leaves out bitmap, localName, index, showed, imageView, tag and the listener.
		return "Ration [aid=" + aid + ", cid=" + cid + ", title=" + title
				+ ", link=" + link + ", image=" + image + ", imageLink="
				+ imageLink + ", dcs_domain=" + dcsDomain + ", cycleTime="
				+ cycleTime + ", type=" + type + ", expireTimeout="
				+ expireTimeout + "]";
	}
}
