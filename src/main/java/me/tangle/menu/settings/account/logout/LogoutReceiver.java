/*
 * Finishes the activity given at construction whenever a broadcast it is registered for arrives.
 */
package me.tangle.menu.settings.account.logout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import me.tangle.tabs.HomeActivity;

public class LogoutReceiver extends BroadcastReceiver {
	// TAG
	private static final String TAG = LogoutReceiver.class.getSimpleName();
	
	// Private Fields
	private Activity activity;
	
	// Consts
	public LogoutReceiver() {
		super();
	}
	
	/**
	 * onReceive dereferences this activity, so the receiver must be built with this constructor
	 * before it is registered.
	 */
	public LogoutReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		
		Log.v(TAG, "onReceive()");
        
        String className = activity.getClass().getName();

        if(className.equals(HomeActivity.class.getName()))
        {
        	HomeActivity homeActivity = (HomeActivity) activity;
        }
        
        // The activity is finished whatever its class.
        activity.finish();
    }
}
