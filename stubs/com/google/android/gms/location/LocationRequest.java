// Stand-in for Google Play Services' LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long interval = 60L * 60L * 1000L;
	private long fastestInterval = interval / 6;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * Any value is kept here; Play Services throws IllegalArgumentException for a priority it does
	 * not define.
	 */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
		interval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public LocationRequest setFastestInterval(long millis) {
		if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
		fastestInterval = millis;
		return this;
	}

	@Override
	public String toString() {
		return "LocationRequest[priority=" + priority + " interval=" + interval + "ms fastest=" + fastestInterval + "ms]";
	}
}
