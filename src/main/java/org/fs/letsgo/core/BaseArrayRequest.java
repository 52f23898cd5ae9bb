/*
 * Base for Volley JSON-array requests that adds logging, printed only when the subclass enables
 * it, under the subclass's tag.
 */
package org.fs.letsgo.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public abstract class BaseArrayRequest extends JsonArrayRequest{

	public BaseArrayRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
	
	protected final void log(String content){
		log(Log.DEBUG, content);	
	}
	
	/**
	 * Final, so subclasses can change only whether logging is on and which tag it uses.
	 */
	protected final void log(int level, String content){
		if(isLogEnabled()){
			Log.println(level, getLogTag(),  content);	
		}
	}
	
	protected abstract String getLogTag();
	protected abstract boolean isLogEnabled();

}
