/*
 * Creates a GET request whose only input is the caller's JSON, URL-encoded into the "data" query
 * parameter of the application base URL. The private constructor leaves newInstance as the sole
 * entry point.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class ReportAbuseRequest extends BaseObjectRequest {
	
	private ReportAbuseRequest(int method, String url, JSONObject jsonRequest,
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

	/**
	 * The null third argument means no body; all content travels in the query string that
	 * getRequestUrl builds.
	 */
	public static ReportAbuseRequest newInstance(final JSONObject json, 
			final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		return new ReportAbuseRequest(Method.GET, url, null, listener, errorListener);
	}
	
	/**
	 * For {"a":1} the result is the base URL plus data=%7B%22a%22%3A1%7D.
	 */
	private static String getRequestUrl(final JSONObject data) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL())
				.buildUpon()
				.appendQueryParameter("data", data.toString())
				.build()
				.toString();
	}

}
