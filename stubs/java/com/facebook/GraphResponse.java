// Stand-in for the Facebook SDK's Graph answer (com.facebook.GraphResponse).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	/** The answer, or null when the request failed. */
	public JSONObject getJSONObject() {
		return json;
	}
}
