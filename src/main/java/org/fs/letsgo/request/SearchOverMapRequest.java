/*
 * Builds a GET request on the application base URL with the caller's JSON encoded into the "data"
 * parameter. The logging happens in the constructor, so every instance logs its URL however it is
 * made.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class SearchOverMapRequest extends BaseObjectRequest {
	
	private SearchOverMapRequest(final int method,
			final String url,
			final JSONObject jsonRequest,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener) {
		
		super(method, url, jsonRequest, listener, errorListener);
		// Logs at error priority through android.util.Log, bypassing the null tag and the false
		// isLogEnabled that this class returns.
		Log.println(Log.ERROR, SearchOverMapRequest.class.getSimpleName(), url);
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}
	
	public static SearchOverMapRequest newInstnace(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		return new SearchOverMapRequest(Method.GET, url, null, listener, errorListener);
	}

	/**
	 * For {"a":1} this yields the base URL plus data=%7B%22a%22%3A1%7D.
	 */
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
	}
}
