/*
 * Handles location broadcasts only while the stored discoverable flag is true: it logs the fix and
 * hands it to a background-mode SendLocationService, which decides whether the location is new
 * enough to store and upload.
 */
package me.tangle.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import me.tangle.application.TangleApplication;

public class LocationReceiver extends BroadcastReceiver {

    private static final String TAG = LocationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Location Received!");
    	/**
    	 * Check if Discoverable mode is ON
    	 */
    	boolean flag = TangleApplication.getStorage().getBoolean("discoverable");
    	if(flag == true){
	    	// extract location from intent
	    	Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
	    	// A broadcast without a location under this extra key ends here, so nothing is stored
	    	// or sent.
	    	if (location == null) {
	    		return;
	    	}
	    	
	    	Log.i(TAG, "Location Lat = " + location.getLatitude());
	        Log.i(TAG, "Location Lng = " + location.getLongitude());
	        Log.i(TAG, "Location Acc = " + location.getAccuracy());
	        
	        // create and run the send location service in background
	        SendLocationService sendLocationService = new SendLocationService(location);
	        // run wraps the location in a SendLocationTask with the background flag set.
	        sendLocationService.run();
    	}
    }
}
