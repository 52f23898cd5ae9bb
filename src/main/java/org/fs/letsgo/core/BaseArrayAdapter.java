/*
 * Array adapter base that adds logging, printed only when the subclass enables it, under the
 * subclass's tag.
 */
package org.fs.letsgo.core;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {
	
	public BaseArrayAdapter(Context context, List<T> objects) {
		// Passes the framework's list_content layout as the item resource.
		super(context, android.R.layout.list_content, objects);
	}
	
	protected final void log(String content){
		log(Log.DEBUG, content);	
	}
	
	/**
	 * Final, so subclasses control logging only through isLogEnabled and getLogTag.
	 */
	protected final void log(int level, String content){
		if(isLogEnabled()){
			Log.println(level, getLogTag(),  content);
		}
	}
	
	protected abstract String getLogTag();
	protected abstract boolean isLogEnabled();
}
