/*
 * Builds a Volley GET reverse-geocoding request from a latitude/longitude string, placing it in
 * the "latlng" parameter together with sensor=false on the URL returned by
 * LetsGoApplication.serverUrl for KEY_BASE_URL. newInstance logs the final URL at error level.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class GeocoderApiRequest extends BaseObjectRequest {

	/**
	 * Base address passed through LetsGoApplication.serverUrl before the query parameters are
	 * added.
	 */
	private static final String KEY_BASE_URL = "https://maps.google.com/maps/api/geocode/json";

	private GeocoderApiRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	/**
	 * Unlike the other request types, this one takes a plain coordinate string rather than a JSON
	 * payload.
	 */
	public static GeocoderApiRequest newInstance(String latlongString,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = getRequstUrl(latlongString);
		Log.e(GeocoderApiRequest.class.getSimpleName(), url);
		return new GeocoderApiRequest(Method.GET, url, null, listener,
				errorListener);
	}

	private static String getRequstUrl(String latlong) {
		// The coordinates are percent-encoded, so "41.0,29.0" becomes latlng=41.0%2C29.0.
		return Uri.parse(LetsGoApplication.serverUrl(KEY_BASE_URL)).buildUpon()
				.appendQueryParameter("latlng", latlong)
				.appendQueryParameter("sensor", "false").build().toString();
	}

	@Override
	protected boolean isLogEnabled() {
		// Logging is off; the tag below is null.
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

}
