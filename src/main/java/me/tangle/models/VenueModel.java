/*
 * Plain holder for a venue's city id, name, coordinates and address. Only the city id can be read
 * back here; the other fields are write-only through their setters.
 */
package me.tangle.models;

/**
 * The venue where a person was seen.
 */
public class VenueModel {

	private String cityId;
	private String name;
	/**
	 * Coordinates are kept as unparsed strings, so no range check happens here.
	 */
	private String latitude;
	private String longitude;
	private String address;
	private String city;

	public String getCityId() {
		return cityId;
	}

	/**
	 * The id is interned, like CityModel's, so equal city ids are the same String.
	 */
	public void setCityId(String cityId) {
		this.cityId = cityId == null ? null : cityId.intern();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
