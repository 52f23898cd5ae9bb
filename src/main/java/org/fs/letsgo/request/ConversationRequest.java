/*
 * Builds a Volley GET request for a conversation, serializing its JSON payload into the "data"
 * query parameter on LetsGoApplication.GET_BASE_URL(). Each construction through the private
 * constructor writes the URL to the error log.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class ConversationRequest extends BaseObjectRequest {

	private ConversationRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);

		// Logged after super so that the URL passed to the base class is the one printed.
		Log.e(ConversationRequest.class.getSimpleName(), url);
	}

	public static ConversationRequest newInstance(JSONObject json,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		return new ConversationRequest(Method.GET, getRequestUrl(json), null,
				listener, errorListener);
	}

	@Override
	protected boolean isLogEnabled() {
		// Returns false and pairs with the null tag further down.
		return false;
	}

	private static String getRequestUrl(JSONObject json) {
		// percent-encoding lets the JSON text survive in a query value, e.g. a space becomes %20.
		return Uri.parse(LetsGoApplication.GET_BASE_URL()).buildUpon()
				.appendQueryParameter("data", json.toString()).build()
				.toString();
	}

	@Override
	protected String getLogTag() {
		return null;
	};

}
