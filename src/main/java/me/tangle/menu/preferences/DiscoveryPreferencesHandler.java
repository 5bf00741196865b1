/*
 * Runs on the UI thread for the discovery preferences screen: it shows and dismisses one loading
 * dialog, reports errors by toast or by changing the dialog text, and applies a saved preference
 * JSON. On SAVE_PREFERENCES it copies only the fields whose "*_changed" flag is set in AppStorage
 * into both the in-memory user preferences and storage, then clears all four flags. Analytics
 * events go to a separate AnalyticsEventsHandler, and a local "discovery_mode_changed" broadcast
 * follows each successful save. UpdateUserPreferencesTask sends this handler SAVE_PREFERENCES with
 * the request JSON after a server success, or ERROR_OCCURRED on failure.
 */
package me.tangle.menu.preferences;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPreferencesHandler extends Handler 
{	
	private static final String TAG =  DiscoveryPreferencesHandler.class.getSimpleName();
	
	// Handler messages
	public static final int NETWORK_ERROR 			= 0;
	public static final int SHOW_DIALOG 			= 1;
	public static final int DISMISS_DIALOG			= 2;
	public static final int ERROR_OCCURRED			= 3;
	public static final int SERVER_ERROR			= 4;
	/**
	 * These codes are matched against msg.what in handleMessage; SAVE_PREFERENCES also needs
	 * msg.obj to hold a JSONObject.
	 */
	public static final int SAVE_PREFERENCES        = 5;	
	
	private AnalyticsEventsHandler analyticsEventsHandler= null;
	
	// Handler
	private DiscoveryPreferencesActivity activity = null;
	/**
	 * Built once in the constructor and reused for every show and dismiss. The error cases
	 * overwrite its text and nothing here sets it back to the loading text, so a later SHOW_DIALOG
	 * shows the error text.
	 */
	private ProgressDialog dialog;
	
	
	/**
	 * The activity must be non-null here, because the dialog is built from it and the loading
	 * string is read from it. The no-argument Handler constructor binds to the calling thread's
	 * Looper, so this has to be created on the UI thread.
	 */
	public DiscoveryPreferencesHandler (DiscoveryPreferencesActivity activity) 
	{ 
		// Set Activity
		setActivity (activity);
		
		// Loading dialog
		dialog = new ProgressDialog (getActivity ());
		dialog.setMessage (activity.getString (R.string.loading));
		
		// Set Handler
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	public void setActivity (DiscoveryPreferencesActivity activity)
	{
		this.activity = activity;
	}
	
	public DiscoveryPreferencesActivity getActivity ()
	{
		return (activity);
	}
	
	@Override
    public void handleMessage (Message msg) 
	{
		// Codes with no matching case drop out of the switch and are ignored.
		int eventIndex = msg.what;
		
		switch (eventIndex)
		{
			case NETWORK_ERROR:
			{
				try
				{
					// The catch covers a null activity, for example after setActivity(null); the
					// toast is skipped and only a stack trace is printed. The other cases have no
					// such guard.
					Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}
				catch (NullPointerException ex)
				{
					ex.printStackTrace ();
				}
				
				break;
			}
			case SHOW_DIALOG:
			{
				Log.i (TAG, "Dialog show");
				dialog.show();		    
		        
		        break;
			}
			case DISMISS_DIALOG:
			{
				Log.i (TAG, "Dialog Dismiss");
				// The check means a dismiss that arrives when the dialog is not showing does
				// nothing.
				if (dialog.isShowing()) 
					dialog.dismiss();
				
				break;
			}
			case ERROR_OCCURRED:
			{
				 // The dialog is not dismissed; its text is swapped so an open dialog shows the
				 // error instead of the loading text.
				 dialog.setMessage(getActivity().getResources().getString(R.string.error_occurred));
				
				 break;
			}
			case SERVER_ERROR:
			{
				Log.i (TAG, "SERVER_ERROR");
				dialog.setMessage(getActivity().getResources().getString(R.string.error_occurred));
				
				break;
			}
			case SAVE_PREFERENCES:
			{
				Log.i (TAG, "Saving user preference!");
				
				AppStorage storage = TangleApplication.getStorage ();
				// The storage gets the application context before any of the flag reads below.
				storage.setContext(TangleApplication.getAppContext());
				
				
				JSONObject profile = new JSONObject ();
				// The cast throws ClassCastException if the sender put anything other than a
				// JSONObject in msg.obj.
				profile = (JSONObject)msg.obj;
				
				try
                {
				    // Set by any of the four blocks, and it adds one general
				    // DISCOVERY_PREFERENCES_CHANGED event on top of the specific ones. For
				    // example, if only the distance changed, exactly one event is sent, the
				    // general one.
				    boolean needNotificationUpdate = false;
				    
                    // Age range
                    if (storage.getBoolean ("age_range_changed"))
                    {
                        // A missing key throws JSONException and skips everything after it. Blocks
                        // that already ran stay applied, but all four flags stay set and no toast
                        // or broadcast is sent. For example, if the age block succeeds and
                        // "interested_in" is missing, the age is saved and the age flag remains
                        // true.
                        int maxAge = profile.getInt ("max_age");
                        int minAge = profile.getInt ("min_age");
                        
                        TangleApplication.getTangleUser ().getPreferences ().setMinAgeRange (minAge);
                        TangleApplication.getTangleUser ().getPreferences ().setMaxAgeRange (maxAge);
                        
                        storage.storeInt ("max_age",  maxAge);
                        storage.storeInt ("min_age",  minAge);
                        
                        // Send Analytics Events about user age range changing
                        HandlerUtility.sendMessage (analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_AGE_RANGE_CHANGED);
                        
                        needNotificationUpdate = true;
                    }
                    
                    // Interested In 
                    if (storage.getBoolean ("interested_in_changed")) 
                    {
                        String interestedIn = profile.getString ("interested_in");
                        
                        storage.storeString ("interested_in", interestedIn);
                        
                        TangleApplication.getTangleUser ().getPreferences ().setInterestedIn (interestedIn);
                        
                        needNotificationUpdate = true;
                    }
                    
                    // Distance
                    if (storage.getBoolean ("distance_changed")) 
                    {
                        int distance = profile.getInt ("max_distance");
                        
                        TangleApplication.getTangleUser ().getPreferences ().setDistanceRange (distance);
                        
                        storage.storeInt ("max_distance", distance);
                        needNotificationUpdate = true;
                    }
                    
                    // Discoverable
                    if (storage.getBoolean ("discoverable_changed")) 
                    {
                        boolean mode = profile.getBoolean("discoverable");
                            
                        TangleApplication.getTangleUser ().getPreferences ().setDiscoveryMode (mode);
                        
                        storage.storeBoolean("discoverable", mode);
                        
                        // Send Analytics Events about the new discovery mode
                        if (mode == true)
                            HandlerUtility.sendMessage (analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISCOVERY_MODE_ON);
                        else
                            HandlerUtility.sendMessage (analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISCOVERY_MODE_OFF);    
                        
                        needNotificationUpdate = true;
                    }
                    
                    // The flags are cleared only after every changed field was read, so the next
                    // save reapplies only fields changed since this one.
                    storage.storeBoolean ("age_range_changed", false);
                    storage.storeBoolean ("interested_in_changed", false);
                    storage.storeBoolean ("distance_changed", false);
                    storage.storeBoolean ("discoverable_changed", false);
                    
                    
                    // Send Analytics Events about user changes
                    if (needNotificationUpdate == true)
                        HandlerUtility.sendMessage (analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_CHANGED);
                    
                }
				catch (JSONException ex)
				{
				    ex.printStackTrace ();
				    // Leaving the switch here means a parse failure shows no "saved" toast and
				    // sends no broadcast.
				    break;
				}
				
				 Toast.makeText (getActivity(), getActivity().getString(R.string.saved), Toast.LENGTH_SHORT).show();
				 
				 // The broadcast is sent after every save that parsed, even when no flag was set
				 // and nothing was applied.
				 Intent discoveryModeIntent = new Intent ("discovery_mode_changed");
				 LocalBroadcastManager.getInstance( getActivity() ).sendBroadcast(discoveryModeIntent);
				
				 break;
			}
			
		} // End of Switch
	}
}
