/*
 * Abstract IntentService that gives subclasses leveled logging: the shorter overloads default to
 * DEBUG with no throwable, and a message reaches LogUtilities only when the subclass's
 * isLogEnabled returns true.
 */
package org.fs.android.push.backbone;

import android.app.IntentService;
import android.util.Log;

public abstract class BaseIntentService extends IntentService {

	public BaseIntentService(String name) {
		super(name);
	}

	protected abstract boolean isLogEnabled();

	protected abstract String getLogTag();
	
	protected void log(String message) {
		log(message, Log.DEBUG);
	}

	protected void log(String message, int level) {
		log(message, level, null);
	}

	protected void log(String message, int level, Throwable throwable) {
		if (isLogEnabled()) {
			LogUtilities.log(level, getLogTag(), message, throwable);
		}
	}
	
}
