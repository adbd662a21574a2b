/*
 * Builds WeChat share requests for web pages, images, app data, files and text, and sends them
 * through the WeChat API. The constructor creates the API object with APP_KEY and registers the
 * app, so APP_KEY must be set before the first instance is made. Each share method checks its
 * payload sizes and wraps the object in a media message. It then tags the request with a type
 * prefix plus the current time, stores that tag in the static lastTransaction, and chooses the
 * timeline or chat scene from the boolean. getLastTransaction lets other code read the tag of the
 * most recent request.
 */
package com.welvaren.sdk.share;

import android.content.Context;
import android.util.Log;

import com.welvaren.sdk.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWeixin {
	/**
	 * Thumbnails may be up to 32768 bytes inclusive, while image and file data must stay below
	 * 10485760 bytes.
	 */
	public static final int SIZE_32K = 32 * 1024;
	public static final int SIZE_10M = 10 * 1024 * 1024;
	private static final String TAG = ShareWeixin.class.getSimpleName();
	/**
	 * Read by createWXAPI when an instance is constructed, and read again on each
	 * regToAttachmentBar call.
	 */
	public static String APP_KEY = "";
    
	/**
	 * Shared by all instances and overwritten by every share call, so it holds the tag of the
	 * latest request from any instance.
	 */
	private static String lastTransaction = "123";
	
	private IWXAPI api;
	private Context mContext;

	public ShareWeixin(Context context){
		mContext = context;
    	api = WXAPIFactory.createWXAPI(mContext, APP_KEY, false);
    	regToAttachmentBar();
    }

    /**
     * Returns the registration result; the constructor ignores it.
     */
    public boolean regToAttachmentBar() {
    	return api.registerApp(APP_KEY);
    }
    
    public void unregFromAttachmentBar(){
    	api.unregisterApp();
    }
    
    public static String getLastTransaction(){
    	return lastTransaction;
    }

    /** 分享网页 */
    public boolean shareWeb(boolean isToPengYouQuan, String url, String title, String description, byte[] thumbData){
    	checkThumbData(thumbData);
    	
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = title;
    	msg.description = description;
    	msg.thumbData = thumbData;

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("webpage");
    	lastTransaction = req.transaction;
    	req.message = msg;
    	// isToPengYouQuan true posts to WXSceneTimeline; false sends to WXSceneSession, a chat.
    	req.scene = isToPengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	
    	// Unlike the other share methods, this one goes through sendReq, so the value it logs and
    	// returns is true whatever the API reports.
    	boolean ret = sendReq(req);
    	LogUtil.dev(TAG, "shareWeb, " + ret);
    	return ret;
    }

    /** 分享图片 */
    public boolean shareImg(boolean isToPengYouQuan, byte[] imageData, byte[] thumbData){
    	checkImageData(imageData);
    	checkThumbData(thumbData);
    	
    	WXImageObject imgObj = new WXImageObject();
    	// The image bytes travel inside the request; the overload below passes a URL instead.
    	imgObj.imageData = imageData;
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = imgObj;
    	msg.thumbData = thumbData;// 设置缩略图

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("img");
    	lastTransaction = req.transaction;
    	req.message = msg;
    	req.scene = isToPengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	
    	boolean ret = api.sendReq(req);
    	LogUtil.dev(TAG, "shareImg, " + ret);
    	return ret;
    }

    /**
     * Builds the same image request, but WeChat gets the image URL; the URL itself is not checked.
     */
    public boolean shareImg(boolean isToPengYouQuan, String imageUrl, byte[] thumbData){
    	checkThumbData(thumbData);
    	
    	WXImageObject imgObj = new WXImageObject();
    	imgObj.imageUrl = imageUrl;
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = imgObj;
    	msg.thumbData = thumbData;// 设置缩略图

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("img");
    	lastTransaction = req.transaction;
    	req.message = msg;
    	req.scene = isToPengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	
    	boolean ret = api.sendReq(req);
    	LogUtil.dev(TAG, "shareImg, " + ret);
    	return ret;
    }

    public boolean shareApp(boolean isToPengYouQuan, String title, String description, byte[] thumbData, String extInfo){
    	checkThumbData(thumbData);
    	
    	WXAppExtendObject appdata = new WXAppExtendObject();
    	// Appending "" turns a null extInfo into the text "null".
    	appdata.extInfo = extInfo + "";

    	WXMediaMessage msg = new WXMediaMessage();
    	msg.thumbData = thumbData;// 设置缩略图
    	msg.title = title;
    	msg.description = description;
    	msg.mediaObject = appdata;


    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("appdata");
    	lastTransaction = req.transaction;
    	req.message = msg;
    	req.scene = isToPengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

    	boolean ret = api.sendReq(req);
    	LogUtil.dev(TAG, "shareApp, " + ret);
    	
    	return ret;
    }

    public boolean shareFile(boolean isToPengYouQuan, String title, String description, byte[] fileData, byte[] thumbData){
    	checkFileData(fileData);
    	checkThumbData(thumbData);

    	WXFileObject obj = new WXFileObject();
    	obj.fileData = fileData;
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = obj;
    	msg.description = description;//设置消息体的说明
    	msg.thumbData = thumbData;//设置缩略图
    	msg.title = title;

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("file");
    	lastTransaction = req.transaction;
    	req.message = msg;
    	req.scene = isToPengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

    	boolean ret = api.sendReq(req);
    	LogUtil.dev(TAG, "shareFile, " + ret);
    	return ret;
    }

    public boolean shareText(boolean isToPengYouQuan, String text){
    	WXTextObject textObj = new WXTextObject();
    	textObj.text = text;

    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = textObj;
    	// The text is used both as the content and as the message description.
    	msg.description = text;

    	// 构造一个Req
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
    	lastTransaction = req.transaction;
    	req.message = msg;
    	req.scene = isToPengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

    	// 调用api接口发送数据到微信
    	boolean ret = api.sendReq(req);
    	LogUtil.dev(TAG, "api.sendReq(req) = " + ret);
    	return ret;
    }

    private String buildTransaction(final String type) {
    	// For example, type "img" at 1234 ms gives "img1234", and a null type gives only "1234";
    	// two calls with the same type in the same millisecond get equal tags.
    	return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean checkThumbData(byte[] thumbData){
    	boolean valid = false;
    	if(thumbData == null){
    		Log.e(TAG, "#### thumbData = null!");
    	}else if(thumbData.length > SIZE_32K){
    		Log.e(TAG, "#### thumbData.length must less than 32k!, " + thumbData.length + "B");
    	}else{
    		valid = true;
    	}
    	return valid;
    }

    private boolean checkImageData(byte[] imageData){
    	boolean valid = false;
    	if(imageData == null){
    		Log.e(TAG, "#### imageData = null!");
    	}else if(imageData.length >= SIZE_10M){
    		Log.e(TAG, "#### imageData.length must less than 10M!, " + imageData.length + "B");
    	}else{
    		valid = true;
    	}
    	return valid;
    }

    private boolean checkFileData(byte[] fileData){
    	boolean valid = false;
    	if(fileData == null){
    		Log.e(TAG, "#### fileData = null!");
    	}else if(fileData.length >= SIZE_10M){
    		Log.e(TAG, "#### fileData.length must less than 10M!, " + fileData.length + "B");
    	}else{
    		valid = true;
    	}
    	return valid;
    }

    /**
     * 发送请求
     * @param req api Request
     * @return 总是返回 true, 不反映 api 的发送结果
     */
    private boolean sendReq(BaseReq req){
    	api.sendReq(req);
    	return true;
    }
}
