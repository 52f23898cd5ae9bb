package org.fs.letsgo.request;

import android.net.Uri;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageRequest extends BaseObjectRequest {

	private UploadImageRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	/**
	 * The body gets the upload action (t 35), the apiKey as device_token and dvt, and is sent as a
	 * GET in the "data" query parameter like the sibling requests.
	 */
	public static UploadImageRequest newInstance(String apiKey, JSONObject body,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		try {
			body.put("t", 35);
			body.put("device_token", apiKey);
			body.put("dvt", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new UploadImageRequest(Method.GET, getRequestUrl(body), null, listener, errorListener);
	}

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
