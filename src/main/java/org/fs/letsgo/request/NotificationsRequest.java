/*
 * Sends the caller's JSON to the application base URL as a GET request, with the JSON held in the
 * "data" query parameter. The factory logs the finished URL before it constructs the request.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class NotificationsRequest extends BaseObjectRequest{

	private NotificationsRequest(final int method,
			final String url,
			final JSONObject jsonRequest,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}


	public static NotificationsRequest newInstace(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		// Tagged with the simple class name, so logcat shows "NotificationsRequest"; the logging
		// happens whatever isLogEnabled returns.
		Log.println(Log.ERROR, NotificationsRequest.class.getSimpleName(), url);
		return new NotificationsRequest(Method.GET, url, null, listener, errorListener);
	}
	
	@Override
	protected String getLogTag() {
		return null;
	}

	/**
	 * The JSON is URL-encoded by appendQueryParameter, so quotes and braces in it cannot break the
	 * query string.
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
