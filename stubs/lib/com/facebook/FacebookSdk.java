/* Stand-in for the Facebook SDK's FacebookSdk (sign-in service): keeps the application context
 * that the stored session (AccessToken) is read from. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	/**
	 * A different application context means a new process (e.g. a new Robolectric application), so
	 * the session kept in memory is dropped and read again from that application's preferences.
	 */
	public static synchronized void sdkInitialize(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (appContext != applicationContext) {
			applicationContext = appContext;
			AccessToken.reset();
			AccessTokenTracker.reset();
		}
	}

	static synchronized Context getApplicationContext() {
		return applicationContext;
	}
}
