/*
 * Builds a GET request with the caller's JSON in an encoded "data" query parameter, just as the
 * sibling request classes do. The base, however, comes from LetsGoApplication.serverUrl applied to
 * a fixed address rather than from GET_BASE_URL.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class SignRequest extends BaseObjectRequest {
	
	private SignRequest(final int method,
			final String url,
			final JSONObject jsonRequest,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	/**
	 * A null json throws NullPointerException inside getRequestUrl. The request body is null
	 * because the JSON is carried only in the URL.
	 */
	public static SignRequest newInstance(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		return new SignRequest(Method.GET, getRequestUrl(json), null, listener, errorListener);
	}

	// Sign-in always goes to the fixed API endpoint, not the configurable base URL
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.serverUrl("https://api.app.example/api/"))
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
