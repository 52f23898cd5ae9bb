/*
 * Turns the caller's JSON into a GET request on the application base URL by encoding it into the
 * "data" parameter. The factory logs the URL at error priority before it builds the instance.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class PushRegisterRequest extends BaseObjectRequest{

	private PushRegisterRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	public static PushRegisterRequest newInstance(final JSONObject json, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		// The logged string is the exact URL sent, so the whole JSON payload appears in logcat.
		Log.println(Log.ERROR, PushRegisterRequest.class.getSimpleName(), url);
		return new PushRegisterRequest(Method.GET, url, null, listener, errorListener);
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
	 * A null json throws NullPointerException at toString, before Uri.parse runs.
	 */
	private static String getRequestUrl(final JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", json.toString())
				.build()
				.toString();
	}

}
