/* Stand-in for the Facebook SDK's GraphResponse (sign-in service): the parsed reply of a Graph
 * call, or its error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;
	private final FacebookRequestError error;

	GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	/** Null when the call failed. */
	public final JSONObject getJSONObject() {
		return jsonObject;
	}

	/** Null when the call succeeded. */
	public final FacebookRequestError getError() {
		return error;
	}
}
