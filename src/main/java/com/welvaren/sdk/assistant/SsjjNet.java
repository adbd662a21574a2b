/*
 * Static network and cache-path helper for the SDK assistant. init stores a Context and builds the
 * cache folder paths under external storage. The request methods pass that Context to NetUtil for
 * their GET and POST calls. Call init before getData, sendShareResult or getBindPhoneMsgForMMS,
 * which all use mContext, and before getImageCachePath, which returns null until then. Each
 * request method rethrows an SsjjSdkException unchanged and wraps any other exception with
 * SsjjSdkException.network.
 */
package com.welvaren.sdk.assistant;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.utils.FileUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.SsjjSdkException;

import java.util.HashMap;

public class SsjjNet {
	
	private final static String TAG = SsjjNet.class.getSimpleName();
	
	private static final boolean IS_TEST = false;
	
	/**
	 * Fallback root, kept only when init finds the external storage path empty.
	 */
	private static String SDCARD_PATH = "/mnt/sdcard";
	private static String CACHE_FOLDER_BASE_NAME = "/.welvaren/";
	//基础文件夹的路径
	private static String CACHE_BASE_FOLDER;
	//图片的路径
	private static String CACHE_FOLDER_IMAGES_NAME = CACHE_FOLDER_BASE_NAME + "images/";
	//图片所在的路径
	private static String CACHE_IMAGES_FOLDER;
	
	
	private static final String SERVER_HTTPS = "https://api.sdk-vendor.example";

	private static String SERVER = SERVER_HTTPS;

	public static String SERVER_SCORE = "http://sdk-vendor.example/api/work/session_mark/";
	public static String REDIRECT_URL = "https://api.sdk-vendor.example";
	/**
	 * Decoded once at class load from a Base64 literal; sendShareResult posts to it.
	 */
	private static String URL_SHARE_RESULT = decodeBase64("aHR0cDovL2RwZGNzLjQzOTlzeS5jb20vdXNlcl9zaGFyZS5waHA=");

	/**
	 * Concatenated once from SERVER at class load, so assigning SERVER later has no effect here
	 * unless GET_DATA is rebuilt too, as check2G does.
	 */
	private static String GET_DATA = SERVER + "/plugin/data";

	private static Context mContext = null;
	
	public static void check2G(boolean is2G){
		if(is2G){
			// 2G keeps https: plugin data requests and their parameters are not sent in cleartext.
			SERVER = SERVER_HTTPS;
			GET_DATA = SERVER + "/plugin/data";
		}
	}
	
	public static void init(Context context){
		mContext = context;
		 // When this is non-empty, both cache folders are rooted here instead of the fallback.
		 String sdcardState = Environment.getExternalStorageDirectory().getAbsolutePath();
		 if(sdcardState != null && !"".equals(sdcardState)){
			 //如果SD卡可以读到信息则取SD卡的方式
			 SDCARD_PATH = sdcardState;
		 }
		 //基础文件夹的路径
		 CACHE_BASE_FOLDER = SDCARD_PATH + CACHE_FOLDER_BASE_NAME;
		 //图片所在的路径
		 CACHE_IMAGES_FOLDER = SDCARD_PATH + CACHE_FOLDER_IMAGES_NAME;
		 // The base folder is passed before the images folder, which sits inside it.
		 FileUtil.checkDir(CACHE_BASE_FOLDER);
		 FileUtil.checkDir(CACHE_IMAGES_FOLDER);
	}
	
	public static String getImageCachePath(){
		return CACHE_IMAGES_FOLDER;
	}

	/**
	 * 请求插件数据
	 * 
	 * @throws SsjjSdkException 
	 */
	public static String getData(String params) throws SsjjSdkException {
		try {
			// params is appended after "?" as given, so the caller supplies the finished query
			// text; for example "a=1&b=2" produces GET_DATA + "?a=1&b=2".
			String url = GET_DATA + "?" + params;
			LogUtil.dev(TAG, "getData(), url = " + url);

			String ret = NetUtil.httpGet(mContext, url);
			LogUtil.dev(TAG, "getData(), ret = " + ret);
			return ret;
		} catch (Exception e) {
			LogUtil.dev(TAG, "getData(), error = " + e);
			e.printStackTrace();
			// Keeps an SDK exception from NetUtil as it is, so callers can tell it apart from the
			// wrapped network failures below.
			if(e instanceof SsjjSdkException){
				throw (SsjjSdkException)e;
			}else{
				throw SsjjSdkException.network(e);
			}
		}
	}
	
	/**
	 * 发送分享给服务器
	 */
	public static String sendShareResult(int shareType, int sharePlace, int status,int failReason) throws SsjjSdkException{
		try{
			// Only the time, flag and data entries of this Bundle are posted; any other entries
			// are logged but not sent.
			Bundle params = PluginManager.getInstance().getShareFinishParams(shareType, sharePlace, status,failReason);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("time", params.getString("time"));
			map.put("flag", params.getString("flag"));
			map.put("data", params.getString("data"));
			
			String url = URL_SHARE_RESULT;
			LogUtil.i(TAG, "sendShareResult(), params = " + params);
			String ret = NetUtil.httpPost(mContext, url, map, null);
			LogUtil.i(TAG, "sendShareResult(), ret = " + ret);

			return ret;
		} catch (Exception e) {
			LogUtil.i(TAG, "sendShareResult(), error = " + e);
			e.printStackTrace();
			if(e instanceof SsjjSdkException){
				throw (SsjjSdkException)e;
			}else{
				throw SsjjSdkException.network(e);
			}
		}
	}
	
	public static String getBindPhoneMsgForMMS(String oauthToken) throws SsjjSdkException{
		try {
			// Uses SERVER_HTTPS directly rather than SERVER, so check2G has no effect on this URL;
			// the token is appended as given.
			String url = SERVER_HTTPS + "/service/user/new_bind_phone?oauth_token="+oauthToken;
			// Logs only the endpoint path, without the query that carries the token.
			LogUtil.dev(TAG, SERVER_HTTPS + "/service/user/new_bind_phone");
			return NetUtil.httpGet(mContext, url);
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof SsjjSdkException){
				throw (SsjjSdkException)e;
			}else{
				throw SsjjSdkException.network(e);
			}
		}
	}
	
	private static String decodeBase64(String input) {
		// Bytes become a String using the platform default charset.
		return new String(Base64.decode(input, Base64.DEFAULT));
	}
	
}
