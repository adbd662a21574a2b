// Stand-in for xUtils 2.x HttpUtils (obfuscated here as a_2): sends a request over real HTTP off the
// main thread (GET: parameters in the query string; POST: a form body) and gives the answer to the
// callback on the main thread.
package com.welvaren.xutils;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a_2 {
	private static final Handler main = new Handler(Looper.getMainLooper());

	public void a(final com.welvaren.xutils.c.b.d method, final String url,
			final com.welvaren.xutils.c.g params, final com.welvaren.xutils.c.a.d callback) {
		new Thread("xutils-http") {
			@Override
			public void run() {
				String query = params == null ? "" : params.toString();
				boolean get = method == com.welvaren.xutils.c.b.d.GET;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(get && query.length() > 0
							? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(15000);
					if (!get) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						c.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
					}
					int code = c.getResponseCode();
					if (code >= 300) {
						throw new com.welvaren.xutils.b.b(code + " " + c.getResponseMessage());
					}
					final com.welvaren.xutils.c.i info = new com.welvaren.xutils.c.i();
					info.a = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					c.disconnect();
					main.post(() -> callback.a(info));
				} catch (Exception e) {
					final com.welvaren.xutils.b.b error = e instanceof com.welvaren.xutils.b.b
							? (com.welvaren.xutils.b.b) e : new com.welvaren.xutils.b.b(e);
					main.post(() -> callback.a(error, error.getMessage()));
				}
			}
		}.start();
	}
}
