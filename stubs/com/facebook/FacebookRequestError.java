// Stand-in for the Facebook SDK (sign-in service, not served here): why a Graph request failed.
package com.facebook;

public class FacebookRequestError {
	private final String errorType;
	private final String errorMessage;

	/**
	 * Keeps only the type and message; the SDK's error also has codes.
	 */
	FacebookRequestError(String errorType, String errorMessage) {
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
	}
}
