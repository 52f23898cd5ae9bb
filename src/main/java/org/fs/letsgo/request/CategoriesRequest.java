/*
 * Builds a Volley GET request for categories: the JSON payload is serialized and appended as the
 * encoded "data" query parameter on LetsGoApplication.GET_BASE_URL(). Only the static factory can
 * construct it.
 */
package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class CategoriesRequest extends BaseObjectRequest {

	private CategoriesRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public static CategoriesRequest newInstance(JSONObject json,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = getRequestUrl(json);
		// A null body is passed because everything the server needs is in the URL.
		return new CategoriesRequest(Method.GET, url, null, listener,
				errorListener);
	}

	private static String getRequestUrl(JSONObject json) {
		// Any existing query on the base URL is kept, and "data" is added after it.
		return Uri.parse(LetsGoApplication.GET_BASE_URL()).buildUpon()
				.appendQueryParameter("data", json.toString()).build()
				.toString();
	}

	@Override
	protected boolean isLogEnabled() {
		// False, together with the null tag below, for the base class's logging hooks.
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

}
