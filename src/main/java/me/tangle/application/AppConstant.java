/*
 * Application-wide constants: package name, a request code and an error-reporting key.
 */
package me.tangle.application;

public class AppConstant {
	public static final String PACKAGE = "me.tangle";
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	// BUG Sense
	public static final String BUG_SENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
}
