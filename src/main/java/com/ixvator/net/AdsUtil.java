/*
 * Supplies the ad code's shared helpers: screen density and dip conversion, a hashed device ID,
 * HTML read from a raw resource with a built-in fallback page, and several ways to fetch images
 * over HTTP. Its main path is loadImage. It checks a soft-reference memory cache first, then a
 * file on disk. Failing both, it starts a LoadImageAsyncTask, which downloads the image, saves it
 * to that file, fills the memory cache and calls the listener on the UI thread. init should run
 * first so that density and the cache folders are set.
 */
package com.ixvator.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixvator.vo.Ration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 工具类
 * 
 * @ClassName AdsUtil
 */
public class AdsUtil {
	public static final String TAG = "Ads_Debug";

	// 缓存图片文件夹
	public static String CACHE_FOLDER = null;

	// 内部资源存储文件夹
	// for 广告所需的自有资源，如补充provider，广告点击进入图片 等
	public static String RES_FOLDER = null;

	/**
	 * In-flight downloads, keyed by target file path, so that repeated loadImage calls for one
	 * file start only one task while it is still reachable.
	 */
	private static final HashMap<String, WeakReference<LoadImageAsyncTask>> mTaskCache = new HashMap<String, WeakReference<LoadImageAsyncTask>>();
	/**
	 * Decoded bitmaps keyed by file path. Soft references let the VM reclaim them under memory
	 * pressure, after which loadImage decodes the file again.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();

	public static void init(Context context) {
		getDensity(context);
		checkPath(context);
	}

	/**
	 * 转十六进制
	 */
	public static String convertToHex(byte[] data) {
		// Emits two lowercase hex digits per byte, high nibble first. For example, byte -89 (0xA7)
		// gives high nibble 10, so 'a', then low nibble 7, so "a7".
		StringBuffer buf = new StringBuffer();
		for (byte element : data) {
			// The mask keeps only the high nibble even when a negative byte is sign-extended to
			// int.
			int halfbyte = (element >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				// Switches to the low nibble; the loop condition lets the body run exactly twice
				// per byte.
				halfbyte = element & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * -1 means "not yet read"; getDensity replaces it with the display's value on its first call.
	 */
	private static double density = -1;

	/** 获取密度 */
	public static double getDensity(Context context) {
		if (density == -1) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			density = displayMetrics.density;
		}
		return density;
	}

	public static int convertToScreenPixels(int dipPixels) {
		// Uses the cached density. If init or getDensity has not run, density is still -1 and the
		// dip value comes back unchanged.
		return convertToScreenPixels(dipPixels, density);
	}

	public static int convertToScreenPixels(int dipPixels, double density) {
		// The cast truncates rather than rounds, so 15 dip at density 1.5 gives 22 px from 22.5.
		return (int) convertToScreenPixels((double) dipPixels, density);
	}

	public static double convertToScreenPixels(double dipPixels, double density) {
		if (density > 0) {
			return dipPixels * density;
		}
		return dipPixels;
	}

	/** 获取硬件ID */
	public static String getEncodedDeviceId(Context context) {
		String hardwareId;

		// Get Android ID
		hardwareId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// A null ANDROID_ID or an emulator falls back to one shared hash, so all such devices
		// report the same ID.
		if (hardwareId != null && !isEmulator()) {
			hardwareId = md5(hardwareId);
		} else {
			hardwareId = md5("emulator");
		}

		if (null == hardwareId) {
			return null;
		}

		// md5 already formats with uppercase hex, so this only matters for the fallback branch's
		// substring.
		hardwareId = hardwareId.toUpperCase(Locale.US);
		return hardwareId;
	}

	public static String md5(String val) {
		String result = null;
		if ((null != val) && (0 < val.length())) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");

				md5.update(val.getBytes(), 0, val.length());
				BigInteger i = new BigInteger(1, md5.digest());
				// BigInteger drops leading zero bytes, so %032X pads back to the full 32 hex
				// digits of a 128-bit digest.
				result = String.format("%032X", i);
			} catch (NoSuchAlgorithmException e) {
				result = val.substring(0, 32);
			}
		}
		return result;
	}

	public static boolean isEmulator() {
		boolean isEmulator = false;
		// All three build properties must match the generic values for the device to count as an
		// emulator.
		if (Build.BOARD.equals("unknown") && Build.DEVICE.equals("generic") && Build.BRAND.equals("generic")) {
			isEmulator = true;
		}
		return isEmulator;
	}

	/** 从raw资源获取广告页面，失败时返回默认页面 */
	public static String getFromAssets(Context context,int rawId) {
		String defaultPage = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
				+ "<style>html,body,a,img{margin:0;padding:0}</style>"
				+ "<body><a href='replace_click_url'><img src='http://cdn.example/userdata/ads/2/480X100.png' "
				+ "border='0' id='imgs'/>"
				+ "<script>window.onload = function(){var oheight=document.documentElement.clientHeight;"
				+ "var owidth=document.documentElement.clientWidth;var oimg = document.getElementById('imgs');"
				+ "oimg.style.height=oheight+'px';oimg.style.width=owidth+'px';}</script>"
				+ "</body></html>";

		// Lines are joined with no separator, so the page's line breaks are lost.
		String result = "";
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(rawId);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);

			String line = "";

			while ((line = bufReader.readLine()) != null)
				result += line;

		} catch (Exception e) {
			e.printStackTrace();

			// Any failure, such as an unknown resource ID, yields the built-in page instead of an
			// exception.
			result = defaultPage;
		} finally {
			if (is != null) try { is.close(); } catch (IOException ignore) {}
		}
		return result;

	}

	/**
	 * A malformed URL is thrown to the caller, but connection or read errors only return null. The
	 * caller owns the returned stream and must close it.
	 */
	public static InputStream GetImageByUrl(String url) throws MalformedURLException {
		LogUtil.d(TAG, "GetImageByUrl(), url = " + url);
		URL imageUrl = null;

		InputStream is = null;

		imageUrl = new URL(url);
		try {
			URLConnection conn = imageUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static Bitmap GetBitmapByUrl(String url) {

		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);
		try {
			// Runs a blocking request, so this must be called off the UI thread, as
			// LoadImageAsyncTask does.
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any non-200 status, including redirects the client did not follow, yields null.
			if (statusCode != 200) {
				LogUtil.d("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// The finally block below still closes the stream and consumes the entity
					// before this value is returned.
					return BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// On any exception, aborting releases the connection and the method falls through to
			// return null; the finally block still closes the client.
			getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return null;
	}

	/**
	 * Uses URLConnection instead of the HTTP client, and returns null on any failure. If decoding
	 * throws, the stream is left open.
	 */
	public static Bitmap GetBitmapByUrl0(String url) {
		InputStream is;
		try {
			is = GetImageByUrl(url);
			if (is == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Drawable GetDrawableByUrl(String url) {
		InputStream is;
		try {
			is = GetImageByUrl(url);
			if (is == null) {
				return null;
			}
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// --------------------以上is四个推广通用方法----------------------------

	public interface OnLoadImageCompleteListener {
		public void onComplete(Bitmap bitmap, Object backResult);
	}

	public static String getCacheImagePath() {
		return CACHE_FOLDER;
	}

	/**
	 * The task is registered before execute so that a concurrent loadImage for the same path sees
	 * it. A rejected execute is only logged, and its entry remains until release clears the map.
	 */
	private static void scheduleLoadFile(String filePath, String localFullName, Object backResult,
			OnLoadImageCompleteListener onLoadImageListener) {
		LoadImageAsyncTask task = new LoadImageAsyncTask(backResult, onLoadImageListener);
		mTaskCache.put(localFullName, new WeakReference<LoadImageAsyncTask>(task));
		try {
			task.execute(filePath, localFullName);
		} catch (RejectedExecutionException re) {
			Log.e(TAG, re.getLocalizedMessage(), re);
		}
	}
	
	/**
	 * Runs its body only while CACHE_FOLDER is null, so the folder choice is made once per
	 * process. External storage is used when mounted; otherwise it falls back to the app's
	 * internal cache dir.
	 */
	private static void checkPath(Context context){
		if(CACHE_FOLDER==null){
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SDcard
				CACHE_FOLDER = Environment.getExternalStorageDirectory() + "/.welvaren/image-ad/";// 存储到sd卡中
			} else {
				CACHE_FOLDER = context.getCacheDir().toString(); // data下缓存路径
			}
			
			RES_FOLDER = CACHE_FOLDER +"/res";
			
			File cacheDir = new File(CACHE_FOLDER);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File resDir = new File(RES_FOLDER);
			if (!resDir.exists()) {
				resDir.mkdirs();
			}
		}
	}
	
	public static Bitmap loadImage(Context context,Ration ration) {
		if(ration == null)return null;
		
		// A null ration returns null here, but loadRes below has no such check.
		return loadImage(context,ration,CACHE_FOLDER+"/"+ration.localName);
	}
	
	public static Bitmap loadRes(Context context,Ration ration){
		return loadImage(context, ration,RES_FOLDER+"/"+ration.localName);
	}
	
	/**
	 * Returns a bitmap only from memory or an existing file. When a download is needed it returns
	 * null at once, and the result arrives later through ration.onLoadImageListener.
	 */
	public static Bitmap loadImage(Context context,Ration ration, String localFullName) {
		checkPath(context);
		
		Bitmap bm = null;
		SoftReference<Bitmap> bitmapRef = mImageCache.get(localFullName);

		if (bitmapRef == null) {
			bm = null;
		} else {
			bm = bitmapRef.get();
		}

		if (bm == null) {
			File file = new File(localFullName);
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(localFullName);
				// Caches the decode result even when decodeFile fails and returns null; the
				// SoftReference then yields null and the next call decodes again.
				mImageCache.put(localFullName, new SoftReference<Bitmap>(bm));
			} else {
				WeakReference<LoadImageAsyncTask> taskRef = mTaskCache.get(localFullName);
				LoadImageAsyncTask task = taskRef == null ? null : taskRef.get();
				
				// Starts a download only when no live task is tracked for this path, avoiding
				// duplicate requests for the same file.
				if (taskRef == null || task == null) {
					scheduleLoadFile(ration.imageLink, localFullName, ration, ration.onLoadImageListener);
				}
			}
		}

		return bm;
	}

	public static void release() {
		Set<Map.Entry<String, WeakReference<LoadImageAsyncTask>>> sets = mTaskCache.entrySet();
		for (Map.Entry<String, WeakReference<LoadImageAsyncTask>> entry : sets) {
			WeakReference<LoadImageAsyncTask> taskRef = entry.getValue();
			LoadImageAsyncTask task = taskRef == null ? null : taskRef.get();
			if (task != null) {
				// Cancelled tasks skip onPostExecute, so their listeners are never called and
				// their images are not cached. The image cache itself is kept.
				task.cancel(true);
			}
		}

		mTaskCache.clear();
	}

	static class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		private Object backResult;
		private OnLoadImageCompleteListener listener;
		private String localFullName;

		public LoadImageAsyncTask(Object backResult, OnLoadImageCompleteListener listener) {
			this.backResult = backResult;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored here because onPostExecute needs the path as its key and receives only the
			// bitmap.
			localFullName = params[1];
			Bitmap bitmap = AdsUtil.GetBitmapByUrl(params[0]);
			// 下载失败时不写入空文件，以便下次重新下载
			if (bitmap == null) {
				return null;
			}
			
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(localFullName);
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					// Format follows the URL suffix: a link ending ".PNG" in any case is saved as
					// PNG, anything else as JPEG at quality 100.
					if (params[0].toLowerCase().endsWith(".png")) {
						format = Bitmap.CompressFormat.PNG;
					}

					bitmap.compress(format, 100, out);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread. Removing the entry first lets a later loadImage retry when
			// the download failed and the bitmap is null.
			mTaskCache.remove(localFullName);
			mImageCache.put(localFullName, new SoftReference<Bitmap>(bitmap));
			if (listener != null) {
				listener.onComplete(bitmap, backResult);
			}
		}
	}

}
