/*
 * Holds the user's discovery preferences: which people they are interested in, an age range, a
 * maximum distance and whether they can be discovered. The only constructor takes all five values
 * and stores them as given, and each setter replaces one value alone. The string constants name
 * each setting, and the names ending in _CHANGED pair with four of them as separate keys.
 */
package me.tangle.models;

public class PreferencesModel {
	
	public static final String INTERESTED_IN = "interested_in";
	public static final String MIN_AGE = "min_age";
	public static final String MAX_AGE = "max_age";
	public static final String MAX_DISTANCE = "max_distance";
	public static final String DISCOVERABLE = "discoverable";
	public static final String AGE_RANGE_CHANGED = "age_range_changed";
	public static final String INTERESTED_IN_CHANGED = "interested_in_changed";
	public static final String DISCOVERABLE_CHANGED = "discoverable_changed";
	public static final String MAX_DISTANCE_CHANGED = "distance_changed";
	
	
	private String interestedIn;
	private int minAgeRange;
	private int maxAgeRange;
	private int distanceRange;
	private boolean discoveryMode;
	
	/**
	 * Nothing checks that minAge is at most maxAge or that maxDistance is positive; for minAge 30
	 * and maxAge 20, both values are stored unchanged.
	 */
	public PreferencesModel(String interestedIn, int minAge, int maxAge, int maxDistance, boolean discoverable) {
		super();
		this.interestedIn = interestedIn;
		this.minAgeRange = minAge;
		this.maxAgeRange = maxAge;
		this.distanceRange = maxDistance;
		this.discoveryMode = discoverable;
	}
	
	public String getInterestedIn() {
		return interestedIn;
	}
	public void setInterestedIn(String interestedIn) {
		this.interestedIn = interestedIn;
	}
	
	public int getMinAgeRange() {
		return minAgeRange;
	}
	
	public void setMinAgeRange(int minAgeRange) {
		this.minAgeRange = minAgeRange;
	}
	
	public int getMaxAgeRange() {
		return maxAgeRange;
	}
	
	public void setMaxAgeRange(int maxAgeRange) {
		this.maxAgeRange = maxAgeRange;
	}
	
	public int getDistanceRange() {
		return distanceRange;
	}
	
	public void setDistanceRange(int distanceRange) {
		this.distanceRange = distanceRange;
	}
	
	public boolean getDiscoveryMode() {
		return discoveryMode;
	}
	
	public void setDiscoveryMode(boolean discoveryMode) {
		this.discoveryMode = discoveryMode;
	}
}
