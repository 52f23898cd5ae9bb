/*
 * Keeps one lazily created holder for an Analytics tracker and exposes static calls that send
 * screen views and non-fatal exceptions. The tracker is built only when a context is given and
 * Google Play services report success; otherwise the calls send nothing. sharedInstance stores
 * whichever instance it creates first. trackView passes a null context, so it sends only if an
 * earlier call with a context built the holder.
 */
package org.fs.letsgo.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseObject;

/**
 * Class for analytics
 * 
 */
public class GoogleAnalyticsUtil extends BaseObject {
	/**
	 * Stays null when Play services are missing, and the send calls check for this.
	 */
	private Tracker mTracker = null;
	
	private static GoogleAnalyticsUtil sharedInstance = null;
	
	/**
	 * Logging is turned off for this class.
	 */
	@Override
	protected boolean isLogEnabled() {		
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}
	
	public GoogleAnalyticsUtil(Context context) {
		if (context != null) {
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
			}
		}
	}
	
	public static synchronized GoogleAnalyticsUtil sharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new GoogleAnalyticsUtil(context);
		}
		
		return sharedInstance;
	}

	public static void trackView(String activityName) {
		GoogleAnalyticsUtil.trackView(activityName, null);
	}
	
	public static void trackView(String activityName, String itemId) {
		GoogleAnalyticsUtil tracker = sharedInstance(null);
		
		if ((tracker != null) && (tracker.mTracker != null)) {
			// Lowercases the name and turns spaces into dashes. For example, "Event Detail" with
			// item "42" gives "event-detail/42"; a null item leaves a trailing slash.
			String trackerName = String.format("%s/%s",
					activityName == null ? "" : activityName.toLowerCase(Locale.ENGLISH).replace(" ", "-"),
					itemId == null ? "" : itemId);
			tracker.mTracker.setScreenName(trackerName);
			tracker.mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	public static void trackException(Context context, Throwable exception) {
		GoogleAnalyticsUtil.trackException(context, exception, null);
	}
	
	public static void trackException(Context context, Throwable exception, String description) {
		GoogleAnalyticsUtil tracker = sharedInstance(context);
		
		if ((tracker != null) && (tracker.mTracker != null)) {
			// The thread name and exception are described by the parser. A non-empty caller
			// description is added in parentheses, and the hit is always marked non-fatal.
			String desc = new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), exception);
			if (!TextUtils.isEmpty(description)) {
				desc += String.format(" (%s)", description);
			}
			tracker.mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(desc).setFatal(false).build());
		}
	}
}
