// Stand-in for Urban Airship's UAirship: holds the application and options given at takeOff.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class UAirship {

	private static final String TAG = "UAirship";

	private static UAirship shared;

	private final Application application;
	private final AirshipConfigOptions options;

	private UAirship(Application application, AirshipConfigOptions options) {
		this.application = application;
		this.options = options;
	}

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		if (application == null) throw new IllegalArgumentException("Application argument must not be null");
		// A second takeOff replaces the instance here, where the library only logs an error and
		// keeps the first.
		shared = new UAirship(application, options != null ? options : AirshipConfigOptions.loadDefaultOptions(application));
		Log.i(TAG, "Took off, " + (shared.options.inProduction ? "production" : "development") + " mode");
	}

	public static synchronized UAirship shared() {
		if (shared == null) throw new IllegalStateException("UAirship.takeOff must be called first");
		return shared;
	}

	/** The application's label. */
	public static String getAppName() {
		Context context = shared().getApplicationContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public Context getApplicationContext() {
		return application.getApplicationContext();
	}
}
