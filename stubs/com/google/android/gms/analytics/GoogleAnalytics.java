// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers whose hits are written to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) app = context;
		if (instance == null || instance.context != app) instance = new GoogleAnalytics(app);
		return instance;
	}

	/** The tracker is named after its configuration resource. */
	public Tracker newTracker(int configResId) {
		String name;
		try {
			name = context.getResources().getResourceEntryName(configResId);
		} catch (Resources.NotFoundException e) {
			name = String.valueOf(configResId);
		}
		// Unlike the real library, the configuration resource is not read; only its name is kept.
		return new Tracker(name);
	}
}
