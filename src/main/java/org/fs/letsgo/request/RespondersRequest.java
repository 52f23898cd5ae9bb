/*
 * Turns a JSON object into a GET request against the application base URL, with the JSON
 * serialized into the "data" query parameter. The factory also logs the URL at error priority.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class RespondersRequest extends BaseObjectRequest {
	
	private RespondersRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static RespondersRequest newInstance(
			JSONObject json,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		// The same URL string is logged and then passed on, so the logged URL is the one actually
		// requested.
		Log.println(Log.ERROR, RespondersRequest.class.getSimpleName(), url);
		return new RespondersRequest(Method.GET, url , null , listener , errorListener);
	}
	
	/**
	 * A null json throws NullPointerException here, so no request is created or logged.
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
