/*
 * Creates a GET request on the application base URL with the caller's JSON encoded into the "data"
 * parameter. Unlike its sibling request classes, it names its own log tag and reports logging as
 * enabled.
 */
package org.fs.letsgo.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseObjectRequest;
import org.json.JSONObject;

public class NewConversationCountRequest extends BaseObjectRequest {

	private NewConversationCountRequest(int method, String url,
			JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		// Runs after super because Java requires the superclass constructor first; it passes the
		// built URL to the inherited log helper with error priority.
		log(Log.ERROR, url);
	}
	
    public static NewConversationCountRequest newInstance(final JSONObject json, 
    		final Response.Listener<JSONObject> listener, 
    		final Response.ErrorListener errorListener) {
		final String url = getRequestUrl(json);
		return new NewConversationCountRequest(Method.GET, url, null, listener, errorListener);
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
		return NewConversationCountRequest.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		// Among the request classes in this package, only this one returns true here.
		return true;
	}
	

}
