// Stand-in for Google Analytics' Tracker: each hit sent is written to the log (tag "GAv4").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GAv4";

	private final String name;
	private String screenName;
	private boolean advertisingIdCollection = false;

	Tracker(String name) {
		this.name = name;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	/** Logs the hit with the current screen name, as the tracker would send it. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null && !hit.containsKey("cd")) hit.put("cd", screenName);
		// The hit is only logged; the real tracker sends it to Google Analytics.
		Log.i(TAG, "Hit (" + name + (advertisingIdCollection ? ", ad id on" : "") + "): " + hit);
	}
}
