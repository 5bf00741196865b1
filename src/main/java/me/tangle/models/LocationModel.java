/*
 * Plain data holder for one location fix: its row id, coordinates, accuracy and a timestamp
 * string, set without any validation.
 */
package me.tangle.models;

/**
 * A location fix, one row of the location table.
 */
public class LocationModel {

	/**
	 * Stays 0 until setId is called.
	 */
	private long id;
	private double latitude;
	private double longitude;
	private float accuracy;
	/**
	 * Kept as the string it was set with; nothing here parses it or checks its format.
	 */
	private String dateTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
