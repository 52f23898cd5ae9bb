package org.fs.android.push.backbone;

import android.content.BroadcastReceiver;
import android.util.Log;

/**
 * Receiver base whose messages go to LogUtilities only when the subclass enables logging.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	protected abstract boolean isLogEnabled();

	protected abstract String getLogTag();

	protected void log(String message) {
		if (isLogEnabled()) {
			LogUtilities.log(Log.DEBUG, getLogTag(), message, null);
		}
	}
	
}
