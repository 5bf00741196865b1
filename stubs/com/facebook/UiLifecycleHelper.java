// Stand-in for the Facebook SDK (sign-in service, not served here): keeps an activity's status callback on the active session.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * onCreate makes a new session active when there is none or it is closed (holding the cached
 * token, if any). While the activity is resumed the callback hears the changes of whichever session
 * is active, and on resume a session with a cached token is opened, an open one's old token renewed.
 */
public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The active session outlives the activity, so the Bundle holds nothing to restore.
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		if (callback != null) {
			Session.followActiveSession(callback);
		}
		Session session = Session.getActiveSession();
		if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.open(false);
		} else if (session != null) {
			session.extendAccessTokenIfNeeded();
		}
	}

	public void onPause() {
		if (callback != null) {
			Session.unfollowActiveSession(callback);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// Nothing to save: see onCreate.
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
