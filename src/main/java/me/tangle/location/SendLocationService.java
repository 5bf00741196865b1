package me.tangle.location;

import android.location.Location;
import android.util.Log;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

/**
 * Works in two modes. With a Location it runs in background mode, where the fix is filtered,
 * stored and sent silently. With a LocationHandler it runs in foreground mode, where the latest
 * stored location is sent and the result is posted to the handler.
 */
public class SendLocationService extends RESTService {
	private static final String TAG = SendLocationService.class.getSimpleName();

	private static final boolean IN_BACKGROUND = true;
	private static final boolean NOT_IN_BACKGROUND = false;
	
	private Location location = null;
	/**
	 * Set only by the foreground constructor; in background mode it stays null and the task never
	 * posts to it.
	 */
	private LocationHandler handler = null;
	private boolean inBackground = false;

	//------------------------------------------------------------
	/**
	 * Constructor called from a location Receiver.
	 * It sends the given location to the server in background.
	 * Locations from 0 to 100 meters are filtered and not sent to the server.
	 * 
	 * @param location
	 */
	public SendLocationService(Location location) {
		Log.i(TAG, "In the Contructor called from the Background Service OR Airplane mode switch");
		setLocation(location);
		// Makes SendLocationTask read getLocation() and skip every handler message.
		inBackground = IN_BACKGROUND;
	}
	//------------------------------------------------------------
	/**
	 * Constructor called from an Activity or Fragment
	 * Always send the location with the accuracy 
	 * Doesn't make checks
	 * Works only in Foreground.
	 * 
	 * @param handler
	 */
	public SendLocationService(LocationHandler handler) {
		Log.i(TAG, "In the Contructor called from an Activity o Fragment.");
		setHandler(handler);
		// Makes SendLocationTask ignore any location and send the first stored one instead.
		inBackground = NOT_IN_BACKGROUND;
		Log.i(TAG, "In Background flag = " + inBackground);
	}
	//------------------------------------------------------------
	@Override
	public void run(){
		// A new task is created on every run, so each call sends at most one request.
		SendLocationTask sendLocationTask = new SendLocationTask(this, inBackground);
		FlashTask.flashExecute(sendLocationTask);
	}
	//------------------------------------------------------------
	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}
	//------------------------------------------------------------
	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	//------------------------------------------------------------
	/**
	 * @return the handler
	 */
	public LocationHandler getHandler() {
		return handler;
	}
	//------------------------------------------------------------
	/**
	 * @param handler the handler to set
	 */
	public void setHandler(LocationHandler handler) {
		this.handler = handler;
	}
}
