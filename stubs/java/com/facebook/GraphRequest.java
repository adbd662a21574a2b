// Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest): the call goes to the
// Graph stand-in, http://graph.facebook.example/<path>, with the access token and the parameters as
// query (GET) or form (POST) fields, off the main thread; the answer comes back on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs each request on a new thread over plain HTTP, and executeAsync returns nothing, unlike the
 * Facebook SDK, which uses HTTPS and returns a GraphRequestAsyncTask; non-string parameters are
 * sent empty, and a failure or an "error" answer gives no error details, only a null JSON object.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				JSONObject json = null;
				try {
					Bundle all = parameters == null ? new Bundle() : new Bundle(parameters);
					if (accessToken != null) {
						all.putString("access_token", accessToken.getToken());
					}
					StringBuilder fields = new StringBuilder();
					for (String key : all.keySet()) {
						String value = all.getString(key);
						fields.append(fields.length() == 0 ? "" : "&").append(key).append('=')
								.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
					}
					String url = "http://graph.facebook.example/" + graphPath;
					HttpURLConnection c = (HttpURLConnection) new URL(httpMethod == HttpMethod.GET ? url + "?" + fields : url).openConnection();
					if (httpMethod == HttpMethod.POST) {
						c.setDoOutput(true);
						OutputStream out = c.getOutputStream();
						out.write(fields.toString().getBytes("UTF-8"));
						out.close();
					}
					InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
					json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
					c.disconnect();
					if (json.has("error")) {
						Log.w("GraphRequest", graphPath + ": " + json.get("error"));
						json = null;
					}
				} catch (Exception e) {
					Log.w("GraphRequest", graphPath + ": " + e);
				}
				final GraphResponse response = new GraphResponse(json);
				main.post(new Runnable() {
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}
}
