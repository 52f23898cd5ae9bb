/*
 * Creates a GET request on the application base URL that carries the profile data as the caller's
 * JSON, encoded into the "data" query parameter. No body is sent.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class UpdateProfileRequest extends BaseObjectRequest {
	
	private UpdateProfileRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	/**
	 * The URL is built before construction because the superclass constructor needs the finished
	 * string. A null json throws NullPointerException there.
	 */
	public static UpdateProfileRequest newInstance(JSONObject json,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		return new UpdateProfileRequest(Method.GET, url, null, listener, errorListener);
	}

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
