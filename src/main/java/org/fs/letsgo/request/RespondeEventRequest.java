/*
 * Builds a GET request on the application base URL with the caller's JSON carried in an encoded
 * "data" parameter. Instances exist only through newInstance, which builds the URL before
 * constructing.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class RespondeEventRequest extends BaseObjectRequest {
	
	private RespondeEventRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	

	public static RespondeEventRequest newInstance(final JSONObject data, 
			final Response.Listener<JSONObject> listener, 
			final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(data);
		return new RespondeEventRequest(Method.GET, url, null, listener, errorListener);
	}

	/**
	 * Because appendQueryParameter adds to the query, a base URL that already has parameters gets
	 * "&data=..." rather than a second "?".
	 */
	private static String getRequestUrl(JSONObject data) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", data.toString())
				.build()
				.toString();
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}
	
}
