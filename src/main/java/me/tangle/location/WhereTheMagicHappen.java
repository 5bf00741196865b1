package me.tangle.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.tangle.application.TangleApplication;

/**
 * Started service holding a LocationClient that delivers fixes to LocationReceiver through a
 * PendingIntent, at most about every 15 minutes.
 */
public class WhereTheMagicHappen extends Service implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = WhereTheMagicHappen.class.getSimpleName();
    
	/* bind tools */
	private IBinder mBinder = new LocalBinder();

    private LocationRequest mLocationRequest;
    private LocationClient mLocationClient;
    
    // Google Play services variables
	private PendingIntent locationIntent;
    //it is true if the application has already requested a connection and the request has not been completed
    private boolean mInProgress;

    private Boolean servicesAvailable = false;

    private static final int CONNECTION_FAILURE_REQUEST = 9000;
    
    private PowerManager.WakeLock mwWakeLock;

    /**
     * This class is used to return the correct instance of the Location Service.
     */
    public class LocalBinder extends Binder {
        public WhereTheMagicHappen getServerInstance() {
            return WhereTheMagicHappen.this;
        }
    }

    // METHODS ----------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG,"Location Service Create!");

        // Initializing the variable for Google Play services 
        mInProgress = false;
        
        // Builds a new location request
        mLocationRequest = LocationRequest.create();
		// Balanced power accuracy, with the interval and the fastest interval both set to 15
		// minutes, so faster fixes requested by other apps are not delivered here more often than
		// that.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setInterval(LocationConstant.UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setFastestInterval(LocationConstant.FAST_INTERVAL_CEILING_IN_MILLISECONDS);
		
		// If services are available set the services to true
		servicesAvailable = servicesConnected();

		// Build the client
		mLocationClient = new LocationClient(this, this, this);		
		
		Log.i(TAG,"Location Service Create!");
    }
    
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		/* PowerManager.WakeLock */
		if (mwWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mwWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
			// Partial wake lock that keeps the CPU on while the service runs; it is released in
			// onDestroy.
			mwWakeLock.acquire();
		}

		try {
			// Connects only when there is no client, or when services are available and the client
			// is neither connected nor already connecting.
			if (mLocationClient == null || (servicesAvailable && !mLocationClient.isConnected() && !mInProgress)) {
				
				setUpLocationClientIfNeeded();
				// && binds tighter than ||, so this reads as !connected || (!connecting &&
				// !mInProgress).
				if (!mLocationClient.isConnected() || !mLocationClient.isConnecting() && !mInProgress) {
					mInProgress = true;
					mLocationClient.connect();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent; the intent is not read here.
		return START_STICKY;
	}
	
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null)
			mLocationClient = new LocationClient(
					TangleApplication.getAppContext(), this, this);
	}

	/**
	 * Current time formatted as yyyy-MM-dd HH:mm:ss
	 * 
	 * @return the formatted current time
	 */
	
	public String getTime() {
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
		// uses the default locale and time zone.
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return mDateFormat.format(new Date());
	}

	@Override
  	public void onDestroy() {
		super.onDestroy();
		mInProgress = false;
		if (mLocationClient != null && mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(locationIntent);
			mLocationClient.disconnect();
		}
		// Drop the client
		if (servicesAvailable && mLocationClient != null) {
			mLocationClient = null;
		}
		mwWakeLock.release();
		
		Log.i(TAG, "Service in Background Disconnected.");
	}

    // bind tools
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients only start the service.
        return null;
    }

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(TAG, "onConnected callback, started from the onConnect() call");
		
		/*
         * Specify that the Intent should be sent to LocationReceiver
         */
        Intent intent = new Intent(this, LocationReceiver.class);
        
        /* Issue the request to start updates */
		/*
        * Create a PendingIntent that sends updated location data to
        * LocationReceiver when Location Services report the current location
        */
	    locationIntent = PendingIntent.getBroadcast(
	    	getApplicationContext(),
	    	14872,
	        intent,
	        PendingIntent.FLAG_UPDATE_CURRENT);

		// The same locationIntent must be passed to removeLocationUpdates in onDisconnected and
		// onDestroy to stop these updates.
		mLocationClient.requestLocationUpdates(mLocationRequest, locationIntent);

	}

	@Override
	public void onDisconnected() {
        mInProgress = false;
        try {
			mLocationClient.removeLocationUpdates(locationIntent);
			mLocationClient.disconnect();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
        // Dropping the client makes the next onStartCommand build a new one through
        // setUpLocationClientIfNeeded.
        mLocationClient = null;
        
		Log.i(TAG, "Service Location Disconnected");
	}

    /*
     * Called by Location Services if the attempt to
     * Location Services fails.
     */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Clearing the flag lets the next onStartCommand try to connect again.
		mInProgress = false;
		// The resolution is checked but not acted upon
        connectionResult.hasResolution();
	}
}
