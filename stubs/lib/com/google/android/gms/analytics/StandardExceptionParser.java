/* Stand-in for Google Play services' analytics StandardExceptionParser (reporting service): a
 * short description of an exception. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	public String getDescription(String threadName, Throwable t) {
		return t + " {" + threadName + "}";
	}
}
