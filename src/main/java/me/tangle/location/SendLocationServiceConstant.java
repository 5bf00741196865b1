/*
 * Key names for the upload JSON built by SendLocationTask, plus a default distance value.
 */
package me.tangle.location;

public class SendLocationServiceConstant {
	public static final String LOCATIONS = "locations";
	public static final String DATE_TIME = "datetime";
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "lng";
	public static final String ACCURACY = "accuracy";
	public static final int DEFAULT_DISTANCE = 250;
}
