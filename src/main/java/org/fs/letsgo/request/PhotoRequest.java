/*
 * Builds a GET request on the application base URL with the caller's JSON placed in an encoded
 * "data" query parameter. No request body is sent.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class PhotoRequest extends BaseObjectRequest {
	
	private PhotoRequest(final int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static PhotoRequest newInstance(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		return new PhotoRequest(Method.GET, getRequestUrl(json), null, listener, errorListener);
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	/**
	 * This method is package-private rather than private, so other classes in
	 * org.fs.letsgo.request can call it. For {"a":1} it appends data=%7B%22a%22%3A1%7D to the base
	 * URL.
	 */
	static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
	}

}
