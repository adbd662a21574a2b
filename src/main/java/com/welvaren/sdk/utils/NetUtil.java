/*
 * Every request goes through open, which sets the timeouts, and text replies go through read,
 * which rejects non-2xx codes, decodes UTF-8 and disconnects. copy moves bytes for responses,
 * upload bodies and downloads. httpGet and httpPost wrap I/O failures with
 * SsjjSdkException.network; downloadFile returns -1 on a non-200 status instead. The rest delegate
 * URL encoding and report the network and carrier.
 */
package com.welvaren.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests, downloads and network state for the assistant, chat and event log.
 */
public class NetUtil {

	/** 下载进度 */
	public interface ProgressHandler {
		void onProgress(int curSize, int totalSize);

		void onFinished(int totalSize);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s between reads; a timeout surfaces as an IOException.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		return conn;
	}

	/** 读取应答内容（UTF-8），状态码不是2xx时抛出异常 */
	private static String read(HttpURLConnection conn) throws IOException, SsjjSdkException {
		try {
			int code = conn.getResponseCode();
			// Integer division keeps the status class: 204 gives 2 and passes, while 302 or 404
			// throw.
			if (code / 100 != 2) {
				throw new SsjjSdkException("HTTP " + code + " " + conn.getURL());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, null, 0);
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static int copy(InputStream in, OutputStream out, ProgressHandler handler, int total) throws IOException {
		byte[] buf = new byte[8192];
		int cur = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			cur += n;
			if (handler != null) {
				// Without a Content-Length the size so far stands for the total.
				handler.onProgress(cur, total > 0 ? total : cur);
			}
		}
		return cur;
	}

	public static String httpGet(Context context, String url) throws SsjjSdkException {
		try {
			return read(open(url));
		} catch (IOException e) {
			// Only IOException is wrapped; an SsjjSdkException thrown by read passes through
			// unchanged.
			throw SsjjSdkException.network(e);
		}
	}

	/**
	 * POST params as a form; with files, as multipart/form-data (one part per file, named by its key).
	 */
	public static String httpPost(Context context, String url, HashMap<String, Object> params,
			HashMap<String, File> files) throws SsjjSdkException {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// No files means a urlencoded form; any file switches the whole request to multipart.
			if (files == null || files.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, Object> e : params.entrySet()) {
						if (sb.length() > 0) {
							sb.append('&');
						}
						// Keys and values are URL-encoded, values through String.valueOf: {name:
						// "a b", n: 3} becomes name=a+b&n=3, in the map's iteration order.
						sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					}
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			} else {
				// The timestamp makes the boundary, which must not appear in any part's content.
				String boundary = "----SdkBoundary" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				if (params != null) {
					for (Map.Entry<String, Object> e : params.entrySet()) {
						// Text parts write their values as they are, without encoding; names are
						// quoted.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					File f = e.getValue();
					// The type is guessed from the file name, falling back to
					// application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(f.getName());
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
							+ (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(f);
					copy(in, out, null, 0);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The closing boundary carries a trailing -- to end the body.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			return read(conn);
		} catch (IOException e) {
			throw SsjjSdkException.network(e);
		}
	}

	/**
	 * 下载到path，返回文件大小；状态码不是200时返回-1，网络错误时删除残留文件并抛出异常
	 */
	public static int downloadFile(String url, String path, ProgressHandler handler) throws SsjjSdkException {
		// Created outside the try so the catch can delete the partial file.
		File file = new File(path);
		try {
			HttpURLConnection conn = open(url);
			try {
				// Only 200 counts; any other code, even 206, returns -1 without creating the file.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return -1;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				int size;
				try {
					// getContentLength is -1 when the server sends no length, so progress then
					// uses the bytes so far.
					size = copy(in, out, handler, conn.getContentLength());
				} finally {
					// The streams close even when copy fails, before the catch deletes the file.
					out.close();
					in.close();
				}
				if (handler != null) {
					handler.onFinished(size);
				}
				return size;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			file.delete();
			throw SsjjSdkException.network(e);
		}
	}

	/**
	 * Delegates to the NetUtil of the same name in another package; parseUrl uses its decodeUrl.
	 */
	public static String encodeUrl(Bundle params) {
		return com.ixvator.net.NetUtil.encodeUrl(params);
	}

	public static Bundle parseUrl(String url) {
		return com.ixvator.net.NetUtil.decodeUrl(url);
	}

	/** 当前网络：WIFI、2G、3G、4G、5G，其他移动网络为其子类型名，无网络为空串 */
	public static String getNetworkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			// Any non-mobile type returns the platform's type name, such as WIFI.
			return info.getTypeName();
		}
		// Mobile subtypes fall into generation buckets; e.g. HSPA returns 3G and LTE returns 4G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			// Subtypes not listed, including unknown, return the platform's own subtype name.
			return info.getSubtypeName();
		}
	}

	/** 运营商名称 */
	public static String getMno(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the result is empty.
		return tm != null ? tm.getSimOperatorName() : "";
	}
}
