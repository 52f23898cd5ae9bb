/*
 * Produces a Volley GET request that sends its JSON payload URL-encoded in the "data" parameter on
 * LetsGoApplication.GET_BASE_URL(). Only the static factory builds it, and it always uses GET with
 * a null body.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class CreateEventRequest extends BaseObjectRequest {

	private CreateEventRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static CreateEventRequest newInstance(JSONObject json,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Although it creates an event, the request is a GET whose content lives entirely in the
		// query string.
		return new CreateEventRequest(Method.GET, getRequestUrl(json), null,
				listener, errorListener);
	}

	@Override
	protected boolean isLogEnabled() {
		// Logging is off; the tag below is null accordingly.
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	private static String getRequestUrl(JSONObject json) {
		return Uri.parse(LetsGoApplication.GET_BASE_URL()).buildUpon()
				.appendQueryParameter("data", json.toString()).build()
				.toString();
	}

}
