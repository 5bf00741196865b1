// Stand-in for Google Play Services' GooglePlayServicesRepairableException: services present but in need of a repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends UserRecoverableException {

	/**
	 * Carries no status code or repair Intent, unlike the real exception.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
