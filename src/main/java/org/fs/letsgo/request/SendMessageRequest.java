/*
 * Sends the caller's JSON as a GET request to the application base URL, with the JSON in the
 * "data" query parameter. The factory builds the URL twice: once to log it and once for the
 * request.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class SendMessageRequest extends BaseObjectRequest {
	
	private SendMessageRequest(final int method,
			final String url,
			final JSONObject jsonRequest,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener) {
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
	
	public static SendMessageRequest newInstance(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		// Each call to getRequestUrl serializes json again. The logged and requested URLs match
		// only if json does not change between the two calls.
		Log.println(Log.ERROR, SendMessageRequest.class.getSimpleName(), getRequestUrl(json));
		return new SendMessageRequest(Method.GET, getRequestUrl(json), null, listener, errorListener);
	}
	
	/**
	 * The request carries no body; the encoded "data" parameter holds everything.
	 */
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
		
	}
	
}
