// Stand-in for Google Play Services' UserRecoverableException: a failure the user can fix.
package com.google.android.gms.common;

public class UserRecoverableException extends Exception {

	/**
	 * Carries no Intent to fix the failure, unlike the real exception.
	 */
	public UserRecoverableException(String message) {
		super(message);
	}
}
