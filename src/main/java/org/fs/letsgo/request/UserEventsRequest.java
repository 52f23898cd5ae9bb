/*
 * Builds a GET request on the application base URL with the caller's JSON in an encoded "data"
 * parameter. Only the static factory can construct instances.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class UserEventsRequest extends BaseObjectRequest {
	private UserEventsRequest(final int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}
	
	public static UserEventsRequest newInstance(final JSONObject json, 
			final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		// The body is null; getRequestUrl folds the JSON into the URL instead, and a null json
		// throws NullPointerException there.
		return new UserEventsRequest(Method.GET, getRequestUrl(json), null, listener, errorListener);
	}

	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
		
	}
}
