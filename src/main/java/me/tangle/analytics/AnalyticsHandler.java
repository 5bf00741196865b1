/*
 * Handles control messages for analytics rather than single events: depending on Message.what it
 * switches analytics on or off, reports that a fragment started, or filters internal traffic.
 * Switching and filtering call static methods on AnalyticsManager, so they act on the class rather
 * than on this handler's own manager instance. Only the start-fragment message uses that instance,
 * together with the activity and fragment name given to the constructor.
 */
package me.tangle.analytics;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * This class is responsible to handle all the events related with analytics.
 * 
 */

public class AnalyticsHandler extends Handler {

	private AnalyticsManager analyticsManager;
	private Activity activity;
	private String fragmentName;

	// Constants for sending the proper Event/Measure to the controller.
	public static final int ANALYTICS_ON = 0;
	public static final int ANALYTICS_OFF = 1;
	public static final int ANALYTICS_ON_START_FRAGMENT = 3;
	public static final int FILTER_INTERNAL_TRAFFIC = 4;

	private static final String TAG = AnalyticsManager.class.getSimpleName();

	/**
	 * Leaves fragmentName null, so an ANALYTICS_ON_START_FRAGMENT message on a handler built this
	 * way passes null as the fragment name.
	 */
	public AnalyticsHandler(Activity activity) {
		setActivity(activity);
		analyticsManager = new AnalyticsManager();
	}
	
	public AnalyticsHandler(Activity activity, String fragmentName) {
		setActivity(activity);
		setFragmentName(fragmentName);
		analyticsManager = new AnalyticsManager();
	}

	private void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	private void setFragmentName(String fragmentName) {
		this.fragmentName = fragmentName;
	}

	@Override
	public void handleMessage(Message msg) {
		int measure = msg.what;

		switch (measure) {

		case ANALYTICS_ON:
			Log.e(TAG, "ANALYTICS ON");
			AnalyticsManager.setAnalytics(AnalyticsConstant.ANALYTICS_ON);
			break;

		case ANALYTICS_OFF:
			Log.e(TAG, "ANALYTICS OFF");
			AnalyticsManager.setAnalytics(AnalyticsConstant.ANALYTICS_OFF);
			break;

		case ANALYTICS_ON_START_FRAGMENT:
			analyticsManager.sendAnalyticsOnStartFragment(activity,fragmentName);
			break;

		case FILTER_INTERNAL_TRAFFIC:
			Log.e(TAG, "ANALYTICS FILTER INTERNAL TRAFFIC");
			AnalyticsManager.filterInternalTraffic();
			break;
		}
	}
}
