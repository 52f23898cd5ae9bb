/*
 * Turns a JSON object into a GET request against the application base URL and sends no body. The
 * factory builds the URL, logs it, then passes it to the private constructor.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class NearByEventsRequest extends BaseObjectRequest{
	
	private NearByEventsRequest(int method,
			String url,
			JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static NearByEventsRequest newInstace(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		// Writes the full URL, encoded JSON included, to logcat at error priority on every call,
		// even though isLogEnabled returns false.
		Log.println(Log.ERROR, NearByEventsRequest.class.getSimpleName(), url);
		return new NearByEventsRequest(Method.GET, url, null, listener, errorListener);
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
	 * For json {"a":1} this appends data=%7B%22a%22%3A1%7D; the joiner is "?" or "&" depending on
	 * whether the base URL already has a query.
	 */
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
	}
}
