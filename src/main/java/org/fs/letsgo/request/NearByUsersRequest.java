/*
 * Wraps a JSON object into a GET request on the application base URL, with the JSON serialized
 * into the "data" query parameter and no request body. Only the static factory can create
 * instances.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class NearByUsersRequest extends BaseObjectRequest {

	private NearByUsersRequest(final int method,
			final String url,
			final JSONObject jsonRequest,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	public static NearByUsersRequest newInstance(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		// The URL is built first because the log line below needs the same string that the request
		// is given.
		final String url = getRequestUrl(json);
		// Logs through android.util.Log directly, so the false isLogEnabled and null tag below
		// have no effect on it.
		Log.println(Log.ERROR, NearByUsersRequest.class.getSimpleName(), url);
		return new NearByUsersRequest(Method.GET, url, null, listener, errorListener);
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
