/*
 * Fetches the ad list for one ad type from a server, turns the JSON reply into Ration objects and
 * starts their image loads. It also sends fire-and-forget tracking requests when an ad is shown or
 * clicked. The constructor fills the endpoint strings in initData, which must happen before
 * loadJsonAndAds picks an endpoint through getServer. loadJsonAndAds signs the request and starts
 * LoadJsonTask; its onPostExecute replaces mRationList and calls loadAds, where a registered
 * OnLoadJsonDataListener may take over the list. Close-button images are loaded as a pressed and a
 * normal bitmap and joined into a StateListDrawable once both have arrived.
 */
package com.ixvator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import com.ixvator.net.AdsUtil;
import com.ixvator.net.LogUtil;
import com.ixvator.net.NetUtil;
import com.ixvator.net.ScreenUtil;
import com.ixvator.vo.Ration;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 资源加载类
public class SsjjAdsLoader {
	
	private static final String TAG = "SsjjAdsLoader";
	
	/**
	 * Return true from complete to stop loadAds from starting the image loads itself; false, or no
	 * listener at all, lets it load every ration's image.
	 */
	protected interface OnLoadJsonDataListener{
		boolean complete(List<Ration> ration);
	}
	private int mAdsType = 0;
	
	private Context mContext;
	private boolean mTestMode = true;
	private boolean preLoadFlag = false;
	
	/**
	 * Runs the fetch only while preLoadFlag is false, so repeated calls do nothing until
	 * setPreLoad(false) clears it.
	 */
	public void preLoadAds(){
		if(!preLoadFlag){
			loadJsonAndAds();
			loadBtnCloseRes(null);
			preLoadFlag = true;
		}
	}
	public boolean hasPreLoad(){
		return preLoadFlag;
	}
	public void setPreLoad(boolean preload){
		preLoadFlag = preload;
	} 
	

	private boolean backDataSuccess = false;

	private List<Ration> mRationList = new ArrayList<Ration>();
	
	protected void loadJsonAndAds(){
		int type = mAdsType;
		String serverUrl = getServer(type);
		String idkey = SsjjAdsManager.getIdKey();
		String appkey = SsjjAdsManager.getAppkey();
		ScreenUtil.Screen screen = SsjjAdsManager.getScreen();
		String time = String.valueOf(System.currentTimeMillis());
		// The signature is the MD5 of idkey, appkey, the millisecond timestamp and the literal
		// 123, joined as one string and sent in lower case.
		String sign = AdsUtil.md5(idkey + appkey + time + 123); 
		// The argument order here must match the indices read in LoadJsonTask.doInBackground.
		new LoadJsonTask().execute(serverUrl, idkey, appkey, time, sign.toLowerCase(), screen.toString());
	}
	
	/**
	 * Called on the UI thread after each fetch; it starts each ration's image load through AdsUtil
	 * unless the listener returned true.
	 */
	protected void loadAds(){
		boolean notLoad = false;
		if(mOnLoadJsonDataListener!=null){
			notLoad = mOnLoadJsonDataListener.complete(mRationList);
		}
		if(!notLoad){
			for (Ration ration : mRationList) {
				AdsUtil.loadImage(mContext, ration);
			}
		}
	}
	
	/**
	 * Returns the live list; a new fetch replaces it with a fresh list, so a reference taken
	 * earlier no longer follows updates.
	 */
	public List<Ration> getRationList(){
		return mRationList;
	}
	
	private OnLoadJsonDataListener mOnLoadJsonDataListener = null;
	protected void setOnLoadJsonDataListener(OnLoadJsonDataListener onLoadJsonDataListener){
		this.mOnLoadJsonDataListener = onLoadJsonDataListener;
	}
	
	/**
	 * Any missing key or wrong type throws JSONException, and the whole entry is dropped by
	 * returning null. The click link is the tracking template filled with aid, cid and the target
	 * url. The url is encoded except for colon, slash, question mark and equals, so a space
	 * becomes %20 while the scheme and path separators stay as they are.
	 */
	private Ration parseGameJson(JSONObject jr){
		Ration ration = null;
		try {
			ration = new Ration();
			ration.aid = jr.getString("aid");
			ration.cid = jr.getString("cid");
			ration.title = jr.getString("title");
			ration.imageLink = jr.getString("img_url");
			ration.link =  String.format(urlClickAds, ration.aid, ration.cid, Uri.encode(jr.getString("url"), ":/?="));
			ration.dcsDomain = jr.getString("dcs_domain");
			ration.imgModifiedTime = jr.getString("img_modified_time");			
			// remainTime is read in seconds and stored in milliseconds, so 30 becomes 30000; the
			// int product overflows above about 2147483 seconds.
			ration.expireTimeout = jr.getInt("remainTime") * 1000;
			ration.localName = Ration.getLocalName(ration);
		} catch (JSONException e) {
			e.printStackTrace();
			ration = null;
		}
		return ration;
	}
	
	/**
	 * Entries that are null or fail to parse are skipped; a JSONException from the array itself
	 * ends the loop and keeps the rations parsed so far.
	 */
	private List<Ration> parseGamesJson(JSONArray gamesJson){
		List<Ration> rationsList = new ArrayList<Ration>();
		try {
			for(int i=0; i < gamesJson.length(); i++){
				JSONObject jr = gamesJson.getJSONObject(i);
				if(jr!=null){
					Ration ration = parseGameJson(jr);
					if(ration!=null){
						rationsList.add(ration);
					}
				}
			}
		} catch (JSONException e) {}
		return rationsList;
	}
	
	/**
	 * These ids double as indices into OnLoadStateListDrawableListener.bmSet and must match the
	 * order of its stateSet rows: pressed first, default second.
	 */
	private int STATE_PRESSED = 0;
	private int STATE_NORMAL = 1;
	
	protected void loadBtnCloseRes(final ImageButton btn){
	}
	
	protected void loadPauseScreenRes(SsjjPauseScreenFrameView frame){
	}
	
	private void loadImageButtonImageRes(String url, String modifiedTime, final ImageButton btn ){
		loadImageButtonImageRes(url, modifiedTime, btn, false);
	}
	/**
	 * url must hold the pressed image address, a '|' and the normal image address; with no '|' the
	 * read of urls[1] throws. isBgImg chooses between setting the button's background and setting
	 * its foreground image.
	 */
	private void loadImageButtonImageRes(String url, String modifiedTime, 
			final ImageButton btn, final boolean isBgImg ){
		String[] urls = url.split("\\|");
		OnLoadStateListDrawableListener onBtnCloseLoad = new OnLoadStateListDrawableListener(){
			@Override
			public void onSetDrawable(Drawable drawable) {
				if(btn!=null){
					if(isBgImg){
						btn.setBackgroundDrawable(drawable);
					}else{
						btn.setImageDrawable(drawable);
					}
				}
			}
		};
		loadRes(STATE_PRESSED, urls[0], modifiedTime, onBtnCloseLoad);
		loadRes(STATE_NORMAL, urls[1], modifiedTime, onBtnCloseLoad);
	}
	
	/**
	 * Wraps the address in a throwaway Ration so AdsUtil can name the cached file, and index
	 * carries the state id back to the listener. The listener is invoked here only when
	 * AdsUtil.loadRes returns a bitmap at once.
	 */
	private void loadRes(int stateId, String url, String modifiedTime,
			AdsUtil.OnLoadImageCompleteListener onLoadImageListener){
		Ration ration = new Ration();
		ration.index = stateId;
		ration.imageLink = url;
		ration.imgModifiedTime = modifiedTime;
		ration.localName = Ration.getLocalName(ration);
		ration.onLoadImageListener = onLoadImageListener;
		Bitmap bm = AdsUtil.loadRes(mContext, ration);
		if(bm!=null && ration.onLoadImageListener!=null){
			ration.onLoadImageListener.onComplete(bm, ration);
		}
	}
    /**********************link********************/
    
    private String SERVER;
    private String SERVER_DCS;
 
    private String FULL_SCREEN_ADS;
    private String BANNER_SCREEN_ADS;
    private String DYNAMIC_EXPAND_SCREEN_ADS;
    private String PAUSE_SCREEN_SCREEN_ADS;
    private String RICH_MEDIA_SCREEN_SCREEN_ADS;
    
    /**
     * Format templates: urlShowAds takes one value, and urlClickAds takes aid, cid and the encoded
     * target url in that order.
     */
    private String urlShowAds;
    protected String urlClickAds;
	/**
	 * Day format used to build the show-tracking key.
	 */
	private final SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * Runs the HTTP GET off the main thread, then parses the reply on the UI thread in
	 * onPostExecute.
	 */
	private class LoadJsonTask extends AsyncTask<Object, Void, String>{
		
		private String serverUrl = ""; 
		
		@Override
		protected String doInBackground(Object... args) {
			// Argument indices follow loadJsonAndAds: server url, idkey, appkey, time, sign, then
			// the screen string sent as adsize.
			Bundle bundle = new Bundle();
			bundle.putString("idkey", (String)args[1]);
			bundle.putString("appkey", (String)args[2]);
			bundle.putString("time", (String)args[3]);
			bundle.putString("sign", (String)args[4]);
			bundle.putString("adsize", (String)args[5]);
			String params = NetUtil.encodeUrl(bundle);
			
			serverUrl = (String)args[0];
			return NetUtil.httpGet(serverUrl, params);
		}

		@Override
		protected void onPostExecute(String adsJson) {
			LogUtil.dev(TAG, "" + adsJson);
			// 无回复或非数组回复按无广告处理，由监听收到 onShowFailed
			mRationList = new ArrayList<Ration>();
			try {
				// String.valueOf turns a null reply into the text null, which JSONArray rejects,
				// leaving the empty list set just above.
				JSONArray gamesJson = new JSONArray(String.valueOf(adsJson));
				mRationList = parseGamesJson(gamesJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// loadAds runs even when the list is empty, so the listener is called for each fetch
			// that reaches onPostExecute.
			loadAds();
		}
		
	}

	/**
	 * Unknown types fall back to the banner endpoint, the same one ADS_TYPE_BANNER uses.
	 */
	protected String getServer(int type){
		String serverUrl = "";
		switch(type){
		
		case SsjjAdsManager.ADS_TYPE_BANNER: // banner
			serverUrl = BANNER_SCREEN_ADS;
			break;
		case SsjjAdsManager.ADS_TYPE_FULL_SCREEN: // full screen
			serverUrl = FULL_SCREEN_ADS;
			break;
		case SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN: // pause screen
			serverUrl = PAUSE_SCREEN_SCREEN_ADS;
			break;
		default:
			serverUrl = BANNER_SCREEN_ADS;
			break;
		}
		return serverUrl;
	}
	 
	
	/**
	 * Collects one bitmap per state. Once as many callbacks have arrived as there are states
	 * (two), it builds the StateListDrawable and resets the count for the next pair. The empty
	 * state set must stay last, because StateListDrawable uses the first entry that matches and an
	 * empty set matches every state.
	 */
	private abstract class OnLoadStateListDrawableListener implements AdsUtil.OnLoadImageCompleteListener{
		
		private final int[][] stateSet = new int[][] {
			    new int[] { android.R.attr.state_pressed},
			    new int[] {} 
				};
		
		private Bitmap[] bmSet = new Bitmap[stateSet.length];
		private int completeCount = 0;
		
		@Override
		public void onComplete(Bitmap bitmap, Object backResult){
			Ration ration = (Ration) backResult;
			// ration.index selects the slot, so two callbacks for the same state overwrite one
			// slot while still counting twice.
			bmSet[ration.index] = bitmap;
			completeCount ++;
			if(completeCount >= stateSet.length){
				completeCount = 0;
				StateListDrawable stalistDrawable = new StateListDrawable();
				for (int i=0; i<stateSet.length; i++) {
					stalistDrawable.addState(stateSet[i], new BitmapDrawable(bmSet[i]));
				}
				onSetDrawable(stalistDrawable);
			}
		}

		public abstract void onSetDrawable(Drawable drawable);
	}
	
	/**
	 * initData must run here, before any loader method reads the endpoint strings.
	 */
	protected SsjjAdsLoader(Context ctx, int adsType){
		mContext = ctx;
		mAdsType = adsType;
		initData();
	}
	
	private void initData(){
		
        SERVER = "http://adserver.example/";
        SERVER_DCS = "http://stats.adserver.example";
      
        FULL_SCREEN_ADS = SERVER + "/app/advertise/get_peacock_adv";
        BANNER_SCREEN_ADS = SERVER + "/app/advertise/get_banner_adv";
        DYNAMIC_EXPAND_SCREEN_ADS = SERVER + "/app/advertise/get_expand_adv";
        PAUSE_SCREEN_SCREEN_ADS = SERVER + "/app/advertise/get_screen_adv";
        RICH_MEDIA_SCREEN_SCREEN_ADS = SERVER + "/app/advertise/get_richmedia_adv";
       
       urlShowAds = SERVER_DCS + "/s.php?aid=%s";
       urlClickAds = SERVER_DCS + "/c.php?aid=%s&cid=%s&url=%s";
 
	}
	
	/**
	 * This method and countShowedAds check and set the same showed flag, so only the first of the
	 * two calls made on a ration sends a request.
	 */
	protected void countClickedAds(Ration ration){
		if(!ration.showed){
			String trackUrl = ration.link;
			PingUrlRunnable pr = new PingUrlRunnable(trackUrl);
			pr.start();
			ration.showed = true;
		}
	}
	protected void countShowedAds(Ration ration){
		if(!ration.showed ){
			// The key is the day in yyyy-MM-dd form, a dash and the aid, filled into the show
			// template.
			String afName = mDataFormat.format(new Date(System.currentTimeMillis())) + "-" + ration.aid;
			String trackUrl = String.format(urlShowAds, afName);
			PingUrlRunnable pr = new PingUrlRunnable(trackUrl);
			pr.start();
			ration.showed = true;
		}
	}
	
    /**
     * A Thread that sends one GET and discards the response; protocol and I/O errors are
     * swallowed, so a failed ping leaves nothing but the logged url.
     */
    private class PingUrlRunnable extends Thread{
    	private String url;
    	public PingUrlRunnable(String url){
    		this.url = url;
    	}
		@Override
		public void run(){
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			LogUtil.d("ads", "" + url);
			try {
			    httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
    }
    	
}
