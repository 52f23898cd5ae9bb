package org.fs.android.push.backbone;

import android.app.Service;
import android.util.Log;

/**
 * Service base whose messages go to LogUtilities only when the subclass enables logging.
 */
public abstract class BaseService extends Service {

	public BaseService() {
	}

	protected abstract boolean isLogEnabled();

	protected abstract String getLogTag();

	protected void log(String message) {
		if (isLogEnabled()) {
			LogUtilities.log(Log.DEBUG, getLogTag(), message, null);
		}
	}
	
}
