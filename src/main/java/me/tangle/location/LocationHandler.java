/*
 * Receives the outcome of a foreground location upload as a message code and forwards a matching
 * analytics event through its own AnalyticsEventsHandler; the home activity is only stored and
 * returned.
 */
package me.tangle.location;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.HandlerUtility;

public class LocationHandler extends Handler {
	// Message ID
	public static final int LOCATION_SENT = 0;
	public static final int LOCATION_NOT_SENT = 1;
	
	// Const
	private static final String TAG = LocationHandler.class.getSimpleName();
	
	// Var
	private AnalyticsEventsHandler analyticsEventsHandler = null;
	private HomeActivity activity = null;


	public LocationHandler(HomeActivity activity) {
		setActivity(activity);
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}

	@Override
	public void handleMessage(Message msg) {
		int messageID = msg.what;
		// Any what value other than these two codes matches no case and is ignored.
		switch (messageID) {
		case LOCATION_SENT:
			Log.e(TAG, "Location stored in the server!");
			// Tracking the location stored
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.LOCATION_SENT);
			break;
		case LOCATION_NOT_SENT:
			Log.v(TAG, "Location not stored in the server!");
			// Tracking the location not stored
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.LOCATION_NOT_SENT_SERVER_ERROR);
			break;
		}
	}


	public HomeActivity getActivity() {
		return activity;
	}


	public void setActivity(HomeActivity activity) {
		this.activity = activity;
	}

}
