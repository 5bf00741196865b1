/*
 * Opens the logout screen when the logout preference is clicked.
 */
package me.tangle.menu.settings.account.logout;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import me.tangle.application.TangleApplication;

public class LogoutListener implements Preference.OnPreferenceClickListener {

	private static final String TAG = LogoutListener.class.getSimpleName();

	@Override
    public boolean onPreferenceClick(Preference logOut) 
    {
		Log.v(TAG, "onPreferenceClick");

		Intent intent = new Intent(TangleApplication.getAppContext(), LogoutFragmentActivity.class);
		// NEW_TASK is needed because the activity is started through the application context;
		// SINGLE_TOP reuses the logout screen if it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		TangleApplication.getAppContext().startActivity(intent);
		
		// Returning true marks the click as handled.
		return true; 
    }

}
