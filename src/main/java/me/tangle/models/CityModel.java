/*
 * Plain data holder for one city in the time travel filter: an id, a display name and a count of
 * people seen in each time period. All values are set and read through accessors, with no checks.
 */
package me.tangle.models;

/**
 * A city of the time travel filter with the number of people seen there in each period.
 */
public class CityModel {

	private String cityId;
	private String cityName;
	/**
	 * Stored as given; nothing here ties it to the sum of today, yesterday, lastWeekend, lastWeek
	 * and more.
	 */
	private int totalPeopleSeen;
	private int today;
	private int yesterday;
	private int lastWeekend;
	private int lastWeek;
	private int more;

	public String getCityId() {
		return cityId;
	}

	/**
	 * The id is interned, like VenueModel's, so equal city ids are the same String.
	 */
	public void setCityId(String cityId) {
		// Null is kept as null, since calling intern on it would throw.
		this.cityId = cityId == null ? null : cityId.intern();
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getTotalPeopleSeen() {
		return totalPeopleSeen;
	}

	public void setTotalPeopleSeen(int totalPeopleSeen) {
		this.totalPeopleSeen = totalPeopleSeen;
	}

	public int getToday() {
		return today;
	}

	public void setToday(int today) {
		this.today = today;
	}

	public int getYesterday() {
		return yesterday;
	}

	public void setYesterday(int yesterday) {
		this.yesterday = yesterday;
	}

	public int getLastWeekend() {
		return lastWeekend;
	}

	public void setLastWeekend(int lastWeekend) {
		this.lastWeekend = lastWeekend;
	}

	public int getLastWeek() {
		return lastWeek;
	}

	public void setLastWeek(int lastWeek) {
		this.lastWeek = lastWeek;
	}

	public int getMore() {
		return more;
	}

	public void setMore(int more) {
		this.more = more;
	}
}
