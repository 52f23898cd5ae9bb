/*
 * Logging entry point whose log method discards every message it receives.
 */
package org.fs.android.push.backbone;

public class LogUtilities {

	private static final boolean LOG = false;

	public static void log(int level, String tag, String message, Throwable throwable) {
	}
}
