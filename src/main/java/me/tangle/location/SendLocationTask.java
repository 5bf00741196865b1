/*
 * Uploads one location to the server as a JSON POST, in a mode chosen by the constructor flag. The
 * pre-execute step reads the access token, opens the database, and then either filters and stores
 * a fresh fix (background) or picks a stored one (foreground), before building the body and URL.
 * Any path that finds nothing to send sets cancelTask, so no request is made. The post-execute
 * step reads the reply's status and reports it to the service's LocationHandler in foreground mode
 * only.
 */
package me.tangle.location;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.LocationDAO;
import me.tangle.models.LocationModel;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationTask extends FlashTask<Void, Void, JSONObject>{
	
	private static final String TAG = SendLocationTask.class.getSimpleName();
	private static final int DISTANCE_IN_METERS = 100;
	
	private SendLocationService service = null;
	private JSONObject jsonToSend;
	private LocationModel locationToSend;
	private RESTClient restClient;
	private Location location;
    private Location auxLocation;
	private String url;
	
	// DAOs
	private SQLiteDatabase database;
	private LocationDAO locationDAO;

	private volatile boolean running = true;
	private boolean newLocation = false;
	private String facebookToken = null;
	private boolean inBackground = false;
	private boolean cancelTask = false;
	
	private int distanceBetweenTwoLocation = 0;

	/**
	 * Only background mode takes a location from the service; in foreground mode location stays
	 * null and the data comes from the database.
	 */
	public SendLocationTask (SendLocationService service, boolean inBackground) {
		this.service = service;
		this.jsonToSend = new JSONObject();
		this.inBackground = inBackground;
		this.restClient = new RESTClient();
		this.locationToSend = new LocationModel();
		if(inBackground) {
			this.location = this.service.getLocation();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		//Initialize
		Log.i(TAG, "onPreExcute before to get the token");
		facebookToken = TangleApplication.getStorage()
				.getString("access_token");
		Log.i(TAG, "Facebook Token available = " + (facebookToken != null));
		// Each path below closes the database exactly once, on its early return or once the
		// location has been read.
		database = DatabaseManager.getInstance().openDatabase();
		locationDAO = new LocationDAO(database, TangleApplication.getAppContext());
		
		if(inBackground) {
			Log.i(TAG, "In background sendLocationService");
			/**
			 * Check if we have a real location available -> if YES continue else return
			 */
			if (this.location == null) {
				Log.i(TAG, "NO Location available!");
				DatabaseManager.getInstance().closeDatabase();
				cancelTask = true;
				return;
			}
			/**
			 * Check for a new Location to be stored -> if YES continue else return
			 */
			if (!(locationDAO.getAllUserLocations() == null)) {
				Log.i(TAG, "Locations DataBase is NOT EMPTY!");
				for (LocationModel oldLoc : locationDAO.getAllUserLocations()) {
	                this.auxLocation = new Location("oldLocation");
	                this.auxLocation.setLatitude(oldLoc.getLatitude());
	                this.auxLocation.setLongitude(oldLoc.getLongitude());
	                // distanceTo gives metres as a float and the int cast truncates, so 100.9 m
	                // becomes 100 and fails the check.
	                distanceBetweenTwoLocation = (int) this.location.distanceTo(this.auxLocation);
	                Log.i(TAG, "Distance between Locations = " + distanceBetweenTwoLocation);
	                if (distanceBetweenTwoLocation > DISTANCE_IN_METERS) {
	                	newLocation = true;
	                }
	            }
			} else {
				Log.i(TAG, "Locations DataBase IS EMPTY OR some DB problem happend!");
				newLocation = true;
			}
			Log.i(TAG, "New Location Flag = " + newLocation);
			if (!newLocation) {
				Log.i(TAG, "Location is OLD.");
				DatabaseManager.getInstance().closeDatabase();
				cancelTask = true;
				return;
			} else {
				Log.i(TAG, "LOCATION BEFORE TO BE STORED: " + this.location.toString());
				// The fix is saved before it is sent, so later fixes are compared against it even
				// if the upload fails.
				locationDAO.createUserLocation(this.location);
				Log.i(TAG, "Location Lat = " + this.location.getLatitude());
		        Log.i(TAG, "Location Long = " + this.location.getLongitude());
		        Log.i(TAG, "Location Acc = " + this.location.getAccuracy());
		        locationToSend.setLatitude(this.location.getLatitude());
		        locationToSend.setLongitude(this.location.getLongitude());
		        locationToSend.setAccuracy(this.location.getAccuracy());
		        // The timestamp is the current clock time at this step, not the fix time of the
		        // Location.
		        locationToSend.setDateTime(DateTimeUtility.getDateTimeZone(new Date().getTime()));
		        DatabaseManager.getInstance().closeDatabase();
			}
		} else {
			Log.i(TAG, "Not in background! sendLocationService locationcheck finished");
			// Requires at least one stored location; otherwise the task is cancelled.
			ArrayList<LocationModel> storedLocations = locationDAO.getAllUserLocations();
			if (storedLocations == null || storedLocations.isEmpty()) {
				Log.i(TAG, "NO stored Location available!");
				DatabaseManager.getInstance().closeDatabase();
				cancelTask = true;
				return;
			}
			// Foreground mode sends the first entry of the stored list, together with the datetime
			// stored for it.
			locationToSend = storedLocations.get(0);
			DatabaseManager.getInstance().closeDatabase();
		} 
		try {
			this.jsonToSend.put("access_token", this.facebookToken);
			JSONArray jsonLocations = new JSONArray();
			JSONObject jsonLocation = new JSONObject();
			
			jsonLocation.put(SendLocationServiceConstant.LATITUDE, locationToSend.getLatitude());
			jsonLocation.put(SendLocationServiceConstant.LONGITUDE, locationToSend.getLongitude());
			jsonLocation.put(SendLocationServiceConstant.ACCURACY, locationToSend.getAccuracy());
			jsonLocation.put(SendLocationServiceConstant.DATE_TIME, locationToSend.getDateTime());

			jsonLocations.put(jsonLocation);
			
			jsonToSend.put(SendLocationServiceConstant.LOCATIONS, jsonLocations);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Reached only when no cancel path returned.
		this.url = service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.USER_LOCATIONS;
		Log.i(TAG, "URL = " +	this.url);
	}

	@Override
	protected JSONObject doInBackground(Void... objects) {
		// A cancelled task yields null, which onPostExecute handles the same way as a failed
		// request.
		return(
				this.cancelTask ? null :
				restClient.requestHandler(url, "POST", this.jsonToSend)
		);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i(TAG, "onPostExecute");
		// In foreground mode a null result sends LOCATION_NOT_SENT; background mode only logs.
		if(result == null) {
			Log.i(TAG, "RESULT = NULL. LOCATION NOT SENT!");
			if(!inBackground){
				HandlerUtility.sendMessage(service.getHandler(), LocationHandler.LOCATION_NOT_SENT);
			}
		} else {
			try {
				// The comparison ignores case, so SUCCESS also counts; not_online only adds a log
				// line before the same not-sent path.
				if(result.getString("status").compareToIgnoreCase("success") == 0){
					Log.i(TAG, "RESULT = " + result.getString("status"));
					Log.i(TAG, "ALL OK LOCATION SENT!");
					if(!inBackground){
						HandlerUtility.sendMessage(service.getHandler(), LocationHandler.LOCATION_SENT);
					}
				}else{
					if(result.getString("status").compareToIgnoreCase("not_online") == 0){
						Log.i(TAG, "No Internet Connection!");
					}
					Log.i(TAG, "STATUS != SUCCES. LOCATION NOT SENT!");
					if(!inBackground){
						HandlerUtility.sendMessage(service.getHandler(), LocationHandler.LOCATION_NOT_SENT);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(!inBackground){
					HandlerUtility.sendMessage(service.getHandler(), LocationHandler.LOCATION_NOT_SENT);
				}
			}
		}
	}

	@Override
	protected void onCancelled()
	{
		running = false;
	}
}
