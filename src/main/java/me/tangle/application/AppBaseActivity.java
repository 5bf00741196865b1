/*
 * Base activity that registers itself as the application's current activity while in the
 * foreground and reports resume and pause to the application's visibility tracking.
 */
package me.tangle.application;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class AppBaseActivity extends SherlockFragmentActivity {

	private static final String TAG = AppBaseActivity.class.getSimpleName();
	protected TangleApplication tangleApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onResume, onPause and onDestroy all need the application object.
		tangleApp = (TangleApplication) getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume() AppBaseActivity");

		TangleApplication.activityResumed();
		tangleApp.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause() AppBaseActivity");

		clearReferences();

		TangleApplication.activityPaused();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
	}

	/**
	 * Clears the reference only if it still points at this activity, so a late pause or destroy
	 * does not erase an activity that has since resumed.
	 */
	private void clearReferences() {
		SherlockFragmentActivity currActivity = tangleApp.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this)) {
			tangleApp.setCurrentActivity(null);
		}
	}
}
