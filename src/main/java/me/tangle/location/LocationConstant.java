package me.tangle.location;

public class LocationConstant {
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int SECONDS_PER_MINUTE = 60;
	/**
	 * 1000 ms * 60 s = 60000 ms in one minute; every interval below is derived from this and
	 * MINUTES.
	 */
	private static final int MILLISECONDS_PER_MINUTE =
	        MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE;
	/**
	 * Both the update interval and the fastest interval are 15 minutes: 60 * 15 = 900 s, or 60000
	 * * 15 = 900000 ms. The int product fits easily before it is widened to long.
	 */
	private static final int MINUTES = 15;
	
	/*
     * Update interval, in seconds
     */
    private static final int UPDATE_INTERVAL_IN_SECONDS = SECONDS_PER_MINUTE * MINUTES;
    /*
     * The fastest update frequency, in seconds.
     */
    private static final int FAST_CEILING_IN_SECONDS = SECONDS_PER_MINUTE * MINUTES;
    
    /**
     * Update interval for the location services, in milliseconds
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
    		(MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE) * MINUTES;
    /*
     * The fastest update frequency, in milliseconds
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
    		(MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE) * MINUTES;
    
    public static final String EMPTY_STRING = new String();
	
}
