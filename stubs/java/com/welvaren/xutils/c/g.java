// Stand-in for xUtils 2.x RequestParams (obfuscated here as c.g): a request's parameters, kept
// URL-encoded in the order added; toString gives "name=value&..." for the query string or form body.
package com.welvaren.xutils.c;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class g {
	private final StringBuilder params = new StringBuilder();

	public void a(String name, String value) {
		if (params.length() > 0) {
			params.append('&');
		}
		params.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
