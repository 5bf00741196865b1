// Stand-in for Splunk Mint (crash reporting): sessions and user identity are only logged.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

	private static final String TAG = "Mint";

	private static boolean debug = false;
	private static boolean sessionActive = false;
	private static String userIdentifier;

	private Mint() {
	}

	public static synchronized void enableDebug() {
		debug = true;
		Log.i(TAG, "debug enabled");
	}

	/**
	 * No uncaught-exception handler is installed, so crashes go unreported, where Mint installs
	 * one to report them.
	 */
	public static synchronized void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "init, API key " + (apiKey == null ? "none" : "given") + (debug ? ", debug" : ""));
		startSession(context);
	}

	public static synchronized void startSession(Context context) {
		if (!sessionActive) Log.i(TAG, "session started");
		sessionActive = true;
	}

	public static synchronized void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
		Log.i(TAG, "user identifier " + identifier);
	}

	public static synchronized void closeSession(Context context) {
		if (sessionActive) Log.i(TAG, "session closed" + (userIdentifier != null ? " for " + userIdentifier : ""));
		sessionActive = false;
	}

	public static synchronized void flush() {
		Log.i(TAG, "flush");
	}
}
