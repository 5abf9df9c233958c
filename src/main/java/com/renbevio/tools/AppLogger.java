/*
 * Static pass-throughs that hand a tag, a message and an optional throwable to android.util.Log at
 * debug or error level.
 */
package com.renbevio.tools;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log.
 */
public class AppLogger {

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logErrorWithException(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
