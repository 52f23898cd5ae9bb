/*
 * Builds a Volley GET request whose JSON payload travels as one URL-encoded "data" query parameter
 * on the address returned by LetsGoApplication.serverUrl. Only the static newInstance can create
 * it, and it writes the final URL to the debug log.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class AppSyncRequest extends BaseObjectRequest {

	private AppSyncRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static AppSyncRequest newInstance(JSONObject json,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = getRequestUrl(json);
		Log.println(Log.DEBUG, AppSyncRequest.class.getSimpleName(), url);
		// The body is null because the payload is already in the query string.
		return new AppSyncRequest(Method.GET, url, null, listener,
				errorListener);

	}

	private static String getRequestUrl(JSONObject json) {
		// appendQueryParameter percent-encodes the JSON text, so {"a":1} becomes
		// data=%7B%22a%22%3A1%7D.
		return Uri.parse(LetsGoApplication.serverUrl("https://api.sample-host.example/api/")).buildUpon()
				.appendQueryParameter("data", json.toString()).build()
				.toString();
	}

	@Override
	protected boolean isLogEnabled() {
		// Returns true, paired with the non-null tag below, unlike the request classes that return
		// false and null.
		return true;
	}

	@Override
	protected String getLogTag() {
		return AppSyncRequest.class.getSimpleName();
	}

}
