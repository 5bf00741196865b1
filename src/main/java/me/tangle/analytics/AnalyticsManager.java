/*
 * Sends screen views and events to Google Analytics through the application's Tracker, and app
 * events to Facebook through AppEventsLogger, all gated by one static on/off flag. Every send
 * method writes a verbose log line first and only then checks the flag, so the log line appears
 * even when sending is off. filterInternalTraffic sets that flag from the current user's Facebook
 * id: an id listed in ConstantInternalTraffic turns analytics off, and any other id turns it on.
 * Because the flag is static, one call affects every AnalyticsManager instance until the next
 * setAnalytics or filterInternalTraffic call.
 */
package me.tangle.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import me.tangle.application.TangleApplication;

@SuppressWarnings("deprecation")
public class AnalyticsManager
{
	private static final String TAG = AnalyticsManager.class.getSimpleName();
	
	/**
	 * Shared by all instances and starts true, so events are sent until setAnalytics or
	 * filterInternalTraffic turns them off.
	 */
	private static boolean isAnalyticsOn = true;
	
	/**
	 * Captured once when the class is initialized and used only by sendEventFB; the Google
	 * Analytics methods fetch the application context again on each call.
	 */
	private static Context context=TangleApplication.getAppContext();
	
	/**
	 * Each Google Analytics method assigns this before reading it, so it only holds the
	 * application object from the last send.
	 */
	private TangleApplication tangleApp;
	
	/**
	 * Turn on (true)/off (false) the analytics
	 * @param analyticsFlag
	 */
	public static void setAnalytics(boolean analyticsFlag)
	{
		isAnalyticsOn = analyticsFlag;
	}

	public void sendAnalyticsOnStartFragment(Activity activity,String namePage)
	{
		Log.v(TAG,"ANALYTICS onStartFragment "+namePage);
		if(isAnalyticsOn)
		{
			// The application context is cast to TangleApplication to reach its shared tracker.
			tangleApp = (TangleApplication) TangleApplication.getAppContext();
			Tracker tracker = tangleApp.getTracker();
			// The screen name is set on the tracker before the hit is built, so the AppView hit is
			// recorded under namePage.
			tracker.setScreenName(namePage);
			tracker.send(new HitBuilders.AppViewBuilder().build());

		}
	}
	
	
	
	/**
	 * GoogleAnalytics (sends an event through the application tracker)
	 * @param category
	 * @param action
	 */
	public void sendEventGA(String category,String action)
	{
		Log.v(TAG,"ANALYTICS event GA");
		if(isAnalyticsOn)
		{
			tangleApp = (TangleApplication) TangleApplication.getAppContext();
			Tracker tracker = tangleApp.getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		}
	}
	
	/**
	 * Same as the two-argument form, adding a label to the event.
	 */
	public void sendEventGA(String category,String action,String label)
	{
		Log.v(TAG,"ANALYTICS event GA with label");
		if(isAnalyticsOn)
		{
			tangleApp = (TangleApplication) TangleApplication.getAppContext();
			Tracker tracker = tangleApp.getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		}
	}
	
	/**
	 * Adds a numeric value to the labelled event; the Long is unboxed to the primitive long that
	 * setValue takes.
	 */
	public void sendEventGA(String category,String action,String label, Long value)
	{
		Log.v(TAG,"ANALYTICS event GA with label and value");
		if(isAnalyticsOn)
		{
			tangleApp = (TangleApplication) TangleApplication.getAppContext();
			Tracker tracker = tangleApp.getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
		}
	}
	
	/**
	 * FacebookAnalytics (logs an app event)
	 * @param event
	 */
	public void sendEventFB(String event)
	{
		Log.v(TAG,"ANALYTICS event FB");
		if(isAnalyticsOn)
		{
			// A new logger is created for each event from the context captured at class
			// initialization.
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent(event);
		}
	}
	
	/**
	 * Method that blocks analytics for the ConstantInternalTraffic IDs
	 */
	public static void filterInternalTraffic()
	{
		// The list is rebuilt on every call from the 25 ConstantInternalTraffic ids. contains
		// compares with String.equals, so the user's id must match one of them exactly as text.
		ArrayList<String> facebookUsersId = new ArrayList<String>();
		
		facebookUsersId.add(ConstantInternalTraffic.DIEGO);
		facebookUsersId.add(ConstantInternalTraffic.GIANLUCA);
		facebookUsersId.add(ConstantInternalTraffic.LORENZO);
		facebookUsersId.add(ConstantInternalTraffic.MAURO);
		facebookUsersId.add(ConstantInternalTraffic.ANGELA);
		facebookUsersId.add(ConstantInternalTraffic.SHONA);
		facebookUsersId.add(ConstantInternalTraffic.KAT);
		facebookUsersId.add(ConstantInternalTraffic.CARLETTO);
		facebookUsersId.add(ConstantInternalTraffic.PAMELA);
		facebookUsersId.add(ConstantInternalTraffic.JAMIE);
		facebookUsersId.add(ConstantInternalTraffic.MORVEN);
		facebookUsersId.add(ConstantInternalTraffic.ALUN);
		facebookUsersId.add(ConstantInternalTraffic.NIALL);
		facebookUsersId.add(ConstantInternalTraffic.AMY);
		facebookUsersId.add(ConstantInternalTraffic.PHIL);
		facebookUsersId.add(ConstantInternalTraffic.ANNA);
		facebookUsersId.add(ConstantInternalTraffic.JOHN);
		facebookUsersId.add(ConstantInternalTraffic.SAM);
		facebookUsersId.add(ConstantInternalTraffic.FRAN);
		facebookUsersId.add(ConstantInternalTraffic.RORY);
		facebookUsersId.add(ConstantInternalTraffic.CALVIN);
		facebookUsersId.add(ConstantInternalTraffic.MICHELE);
		facebookUsersId.add(ConstantInternalTraffic.VIVIAN);
		facebookUsersId.add(ConstantInternalTraffic.ANDY);
		facebookUsersId.add(ConstantInternalTraffic.MARTIN);
		
		
		// Reads the Facebook id of the current user, so the user and its Facebook profile must
		// already be set when this runs.
		String id = TangleApplication.getTangleUser().getFacebookUser().getId();
		
		// For example, an id of "1000000003" is in the list and switches analytics off; any other
		// id switches it back on, so the flag reflects only the latest user checked.
		if(facebookUsersId.contains(id))
		{
			Log.e(TAG,"ANALYTICS OFF - INTERNAL TRAFFIC");
			AnalyticsManager.setAnalytics(false);
		}
		else
		{
			Log.e(TAG,"ANALYTICS ON");
			AnalyticsManager.setAnalytics(true);
		}
		
	}	
	
}
