/*
 * Turns the caller's JSON into a GET request on the application base URL through a single encoded
 * "data" query parameter. The factory is the only way to create one.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class UserProfileRequest extends BaseObjectRequest {
	
	private UserProfileRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static UserProfileRequest newInstance(JSONObject json,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		return new UserProfileRequest(Method.GET, url, null, listener, errorListener);
	}

	/**
	 * For {"a":1} this returns the base URL with data=%7B%22a%22%3A1%7D appended after "?" or "&".
	 */
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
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
