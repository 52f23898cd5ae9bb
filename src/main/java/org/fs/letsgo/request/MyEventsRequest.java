/*
 * Builds a Volley GET request for the user's events, carrying the JSON payload URL-encoded in the
 * "data" parameter on LetsGoApplication.GET_BASE_URL(). The only way in is the static factory,
 * spelled newInstnace.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class MyEventsRequest extends BaseObjectRequest {

	private MyEventsRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	/**
	 * Callers must use this exact spelling; there is no newInstance on this class.
	 */
	public static MyEventsRequest newInstnace(JSONObject json,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url = getRequestUrl(json);
		return new MyEventsRequest(Method.GET, url, null, listener,
				errorListener);

	}

	private static String getRequestUrl(JSONObject json) {
		// Any query already on the base URL is kept, and the encoded JSON is added as "data".
		return Uri.parse(LetsGoApplication.GET_BASE_URL()).buildUpon()
				.appendQueryParameter("data", json.toString()).build()
				.toString();
	}

	@Override
	protected boolean isLogEnabled() {
		// False, paired with the null tag below.
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

}
