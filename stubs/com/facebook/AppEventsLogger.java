// Stand-in for the Facebook SDK (sign-in service, not served here): app events only go to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	private AppEventsLogger() {
	}

	/**
	 * The context is ignored here, unlike in the SDK.
	 */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		Log.i(TAG, "event: " + eventName);
	}
}
