// Stand-in for Google Play Services' GooglePlayServicesUtil: the stand-in services are always present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, whatever the device has.
		return ConnectionResult.SUCCESS;
	}
}
