/*
 * Wraps the caller's JSON into a GET request on the application base URL, with the JSON serialized
 * into the "data" parameter and no body. Instances can only come from newInstance.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class SingleNearbyEventRequest extends BaseObjectRequest {
	
	private SingleNearbyEventRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static SingleNearbyEventRequest newInstance(final JSONObject json, 
			final Response.Listener<JSONObject> listener, 
			final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		return new SingleNearbyEventRequest(Method.GET, url, null, listener, errorListener);
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	/**
	 * appendQueryParameter percent-encodes the JSON, so for {"a":1} the URL gains
	 * data=%7B%22a%22%3A1%7D.
	 */
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
	}
	
	@Override
	protected boolean isLogEnabled() {
		return false;
	}

}
