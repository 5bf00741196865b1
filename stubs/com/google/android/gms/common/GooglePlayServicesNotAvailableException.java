// Stand-in for Google Play Services' GooglePlayServicesNotAvailableException: services missing on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play Services not available (" + errorCode + ")");
		this.errorCode = errorCode;
	}
}
