/*
 * Static, blocking Android network helpers: connectivity and Wi-Fi checks through
 * ConnectivityManager, a status probe for a URL, the first non-loopback local address, GET and
 * POST requests that return the body as text, image download as bytes or a Drawable, query-string
 * conversion to and from a Bundle, and a resumable file download with retries that reports through
 * OnDownLoadListener. The class keeps no mutable state, so the methods work independently. Most
 * failures come back as null or false instead of an exception; getImage and read are the
 * exceptions and let errors propagate.
 */
package com.ixvator.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Set;

/**
 * 联网工具
 */
public class NetUtil {

	private static final String TAG = NetUtil.class.getSimpleName();

	/**
	 * Total attempts downLoadFile makes, counting the first. With 3, attempts one and two each
	 * sleep RETRY_DELAY (3000 ms) after failing, and the third failure ends the loop and calls
	 * onFail.
	 */
	private static final int RETRY_COUNT = 3;
	private static final int RETRY_DELAY = 3 * 1000;
	/** 下载监听器 */
	public interface OnDownLoadListener {
		/**
		 * 下载文件进度
		 * @param progress 当前进度
		 * @param total 总大小
		 */
		public void onProgress(int progress, int total);

		/**
		 * 下载文件失败
		 * @param errorCode 错误码
		 */
		public void onFail(int errorCode);

		/**
		 * 下载成功
		 * @param filePath 下载完成文件路径
		 */
		public void onFinish(String filePath);

		/**
		 * 下载取消
		 */
		public void onCancel();

		/**
		 * 取消标识
		 */
		public boolean isCancel();
	}

	/**
	 * 检查网络 != null
	 * 
	 * @param context
	 * @return NetworkInfo != null
	 */
	public static boolean checkNet(Context context) {
		// Any exception, such as a null context or a missing service, leaves the result false.
		boolean isOK = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			// A network that is still connecting already counts as available.
			isOK = networkInfo != null && networkInfo.isConnectedOrConnecting();
		} catch (Exception ignore) {}
		return isOK;
	}
	
	/**
	 * 检查网址 == 200
	 * 
	 * @param urlStr 网址
	 * @return 网址 == 200
	 */
	public static boolean checkURL(String urlStr) {
		boolean isOK = false;
		try {
			// getResponseCode sends the default GET request, and only a status of exactly 200
			// gives true.
			HttpURLConnection httpUrl = (HttpURLConnection)new URL(urlStr).openConnection();
			int code = httpUrl.getResponseCode();
			System.out.println(">>>>>>>>>>>>>>>> "+code+" <<<<<<<<<<<<<<<<<<");
			isOK = code == HttpURLConnection.HTTP_OK;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isOK;
	}
	
	public static String getHostIp() {
		try {
			// Returns the first non-loopback address in the order the platform enumerates
			// interfaces, so it may be IPv4 or IPv6; null when none is found or enumeration
			// throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ignore) {
		} catch (Exception ignore) {}

		return null;
	}
	
	public static boolean isWifiActive(Context icontext) {
	    Context context = icontext.getApplicationContext();
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
	            Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                // Matches the type name string exactly; any connected entry of that type is
	                // enough.
	                if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * 下载图片
	 * 
	 * @param path 图片地址
	 * @return 图片
	 */
	public static Drawable fetchImage(Activity context, String path) {
		BitmapDrawable draw = null;
		try {
			byte[] img = getImage(path);
			// A non-200 response gives null bytes, which leaves draw null; any exception also
			// yields null.
			draw = (img == null ? draw : new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(img, 0, img.length)));
		} catch (Exception ignore) {}
		return draw;
	}

	/**
	 * 下载图片
	 * 
	 * @param path 图片地址
	 * @return 图片数据
	 * @throws Exception
	 */
	public static byte[] getImage(String path) throws Exception {
		byte[] data = null;
		URL url = new URL(path);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setRequestMethod("GET");
		// Only the connect timeout is set; reads use the connection's default.
		con.setConnectTimeout(6 * 1000);
		// A non-200 status returns null instead of throwing, while network errors reach the
		// caller.
		if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream mInputStream = con.getInputStream();
			data = read(mInputStream);
		}
		return data;
	}

	/**
	 * 解析请求流获取字节
	 * 
	 * @param mInputStream 请求流
	 * @return 字节
	 * @throws Exception
	 */
	public static byte[] read(InputStream mInputStream) throws Exception {
		// Copies the stream to its end in 1 KB chunks; the input stream is left open for the
		// caller to close.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = mInputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, length);
		}
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 解析URL中的参数
	 * 
	 * @param s
	 * @return Bundle
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			// Uses only the text after the first '?', or the whole string if there is none. For
			// example, "a?x=1&y=2" gives x=1 and y=2.
			int idx = s.indexOf('?');
			String ss = idx >= 0 ? s.substring(idx + 1) : s;
			String[] split = ss.split("&");
			for (String ps : split) {
				String[] parts = ps.split("=");
				// Parsing stops at the first pair that lacks a value and keeps the earlier pairs:
				// "x=1&flag&y=2" yields only x, and "x=" also stops. Text after a second '=' is
				// dropped, and a repeated key keeps its later value.
				if (parts.length < 2) {
					return params;
				}
				params.putString(URLDecoder.decode(parts[0]), URLDecoder.decode(parts[1]));
			}
		}
		return params;
	}

	/**
	 * Joins URL-encoded key=value pairs with '&' in keySet order and adds no leading '?'. A null
	 * Bundle gives an empty string, and a value that getString cannot return as a String becomes
	 * "null" through the + "".
	 */
	public static String encodeUrl(Bundle parameters) {
		String r = "";
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key + "") + "=" + URLEncoder.encode(parameters.getString(key) + ""));
			}
			r += sb.toString();
		}
		return r;
	}

	/**
	 * Default timeouts: 5000 ms to connect and 3000 ms to read.
	 */
	public static String httpGet(String url, String paras) {
		return httpGet(url, paras, 5000, 3000);
	}

	public static String httpGet(String url, String paras, int connTimeOutMs, int readTimeOutMs) {
		HttpURLConnection connection = null;
		String httpResponse = null;
		BufferedReader reader = null;

		try {
			// '?' is always appended, so a null paras gives "url?null". Only spaces are escaped,
			// so callers must pass a query that is already encoded, for example from encodeUrl.
			String requestURL = url + "?" + paras;
			requestURL = requestURL.replaceAll(" ", "%20");
			URL noeUrl = new URL(requestURL);
			connection = (HttpURLConnection)noeUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setConnectTimeout(connTimeOutMs);
			connection.setReadTimeout(readTimeOutMs);

			int responseCode = connection.getResponseCode();

			// The body is read for any status below 400. Statuses of 400 and above, and any
			// exception, return null. Lines are joined without their line breaks.
			if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				httpResponse = sb.toString();
			}

		} catch (Exception ignore) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}

		return httpResponse;
	}

	public static String httpPost(String url, String getParas, String postParas, int connTimeOutMs, int readTimeOutMs) {
		HttpURLConnection connection = null;
		String httpResponse = null;
		BufferedReader reader = null;

		try {
			String requestURL = url + "?" + getParas;
			requestURL = requestURL.replaceAll(" ", "%20");
			URL noeUrl = new URL(requestURL);
			connection = (HttpURLConnection)noeUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(connTimeOutMs);
			connection.setReadTimeout(readTimeOutMs);
			// The body is written with the platform default charset and flushed; getResponseCode
			// then completes the exchange.
			OutputStream out = connection.getOutputStream();
			Writer writer = new BufferedWriter(new OutputStreamWriter(out));
			writer.write(postParas);
			writer.flush();

			int responseCode = connection.getResponseCode();

			// Reads the body and maps failures exactly as in httpGet.
			if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				httpResponse = sb.toString();
			}

		} catch (Exception ignore) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}

		return httpResponse;
	}

	/**
	 * Uses the same default timeouts as httpGet.
	 */
	public static String httpPost(String url, String getParas, String postParas) {
		return httpPost(url, getParas, postParas, 5000, 3000);
	}

	/**
	 * Downloads into savePath + ".tmp" and renames that file when it is complete, so an
	 * interrupted or cancelled run resumes from the temporary file's current length. The method
	 * blocks, including while it sleeps between retries.
	 */
	public static void downLoadFile(String httpUrl, String savePath, OnDownLoadListener listener) {
		boolean interrupt = false;
		int retryCount = 0;
		do {
			try {
				LogUtil.dev(TAG, httpUrl + "");
				// 本地文件已经存在.
				File targetFile = new File(savePath);
				// An existing target counts as finished without any check of its size.
				if (targetFile.exists()) {
					if (listener != null) listener.onFinish(savePath);
					return;
				}

				// 下载临时文件
				String localTmpPath = savePath + ".tmp";
				File file = new File(localTmpPath);
				URL url = new URL(httpUrl);
				// A separate connection reads only the total length, which is -1 when the server
				// does not send one.
				int contentLength = ((HttpURLConnection)url.openConnection()).getContentLength(); // 文件的总长度
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				LogUtil.dev(TAG, "size: " + contentLength);
				RandomAccessFile outputStream = new RandomAccessFile(file, "rw");
				long startPosition = outputStream.length();
				// If the temporary file already matches the length, it is renamed with no request.
				// If it is longer, it is emptied and the download starts over. Example: a
				// 1000-byte file with 400 bytes already saved requests bytes=400-1000.
				if (startPosition == contentLength) {
					file.renameTo(new File(savePath));
					if (listener != null) listener.onFinish(savePath);
					return;
				} else if (startPosition > contentLength) {
					outputStream.setLength(0);
					startPosition = 0;
				}
				LogUtil.dev(TAG, "start pos: " + startPosition);
				outputStream.seek(startPosition);
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestProperty("Referer", url.toString());
				connection.setRequestProperty("RANGE", "bytes=" + startPosition + "-" + contentLength);
				InputStream is = connection.getInputStream();
				// A server that ignores the range sends the whole file, so it is written from the start.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					outputStream.setLength(0);
					startPosition = 0;
				}
				byte buf[] = new byte[8 * 1024];
				// count starts at the resume offset, so the percentage covers the whole file. With
				// 400 of 1000 bytes saved, the first 100-byte read gives 50.
				long count = startPosition;
				int lastShow = -1;
				do {
					int numread = is.read(buf);
					count += numread;
					int percent = (int)(((float)count / contentLength) * 100);
					// Progress is reported only when the integer percentage changes, which limits
					// callbacks to about one per percent.
					if (lastShow != percent && listener != null){
						lastShow = percent;
						listener.onProgress(percent, contentLength);
					}
					// A read of zero or less means the stream has ended: the temporary file is
					// renamed and onFinish is called.
					if (numread <= 0) {
						file.renameTo(new File(savePath));
						if (listener != null) {
							listener.onFinish(savePath);
						}
						break;
					}
					outputStream.write(buf, 0, numread);
					// Cancellation is checked after each chunk is written. The temporary file is
					// kept, so a later call resumes from it.
					if (listener != null) interrupt = listener.isCancel();
				} while (!interrupt);
				if (outputStream != null) outputStream.close();
				if (is != null) is.close();
				if (interrupt && listener != null) listener.onCancel();

				return;
			} catch (MalformedURLException e) {
				// Each caught failure counts as one attempt. continue goes to the loop condition,
				// which allows another try while retryCount is below RETRY_COUNT.
				retryCount++;
				if (retryCount < RETRY_COUNT) {
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException ignore) {
					}
					continue;
				}
			} catch (IOException e) {
				retryCount++;
				if (retryCount < RETRY_COUNT) {
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException ignore) {
					}
					continue;
				}
			} catch (Exception e) {
				retryCount++;
				if (retryCount < RETRY_COUNT) {
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException ignore) {
					}
					continue;
				}
			}

			// Reached only after the final failed attempt; the reported error code is always 0.
			if (retryCount >= RETRY_COUNT && listener != null) {
				listener.onFail(0);
			}

		} while (retryCount < RETRY_COUNT);
	}

}
