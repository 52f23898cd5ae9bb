package org.fs.letsgo.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Base for JSON object requests; log goes to Logcat under getLogTag() only when isLogEnabled()
 * returns true.
 */
public abstract class BaseObjectRequest extends JsonObjectRequest{

	public BaseObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	protected final void log(String content){
		log(Log.DEBUG, content);	
	}
	
	protected final void log(int level, String content){
		if(isLogEnabled()){
			Log.println(level, getLogTag(),  content);	
		}
	}
	
	protected abstract String getLogTag();
	protected abstract boolean isLogEnabled();

}
