/*
 * Hosts the Facebook SDK's UserSettingsFragment and starts the server logout when the fragment
 * reports a session change. onCreate builds a LogOutHandler tied to this activity. It then
 * registers a callback that, on each state change, creates a LogOutService with that handler and
 * runs it. LogOutHandler later finishes this activity. Back closes the screen without sending any
 * request.
 */
package me.tangle.menu.settings.account.logout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.UserSettingsFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;

public class LogoutFragmentActivity extends AppBaseActivity {

	private static final String TAG = LogoutFragmentActivity.class
			.getSimpleName();

	private LogoutFragmentActivity activity;
	private LogOutHandler handler;
	private UserSettingsFragment userSettingsFragment;
	private AnalyticsHandler analyticsHandler;
	private AnalyticsEventsHandler analyticsEventsHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_logout_activity);

		setActivity(this);
		// The handler keeps this activity so it can finish it after LOGOUT_USER.
		setHandler(new LogOutHandler(this));
		analyticsHandler = new AnalyticsHandler(this);
		analyticsEventsHandler = new AnalyticsEventsHandler();
		userSettingsFragment = (UserSettingsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.logout_fragment);

		userSettingsFragment.setSessionStatusCallback(new Session.StatusCallback() {

					// The state is only logged; every callback sends a new logout request,
					// whatever the state.
					public void call(Session session, SessionState state,Exception exception) {
						Log.d(TAG,String.format("LOGOUT: New session state: %s",state.toString()));

						LogOutService service = new LogOutService(getActivity(), getHandler());
						service.run();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the fragment first, so its session handling sees it before the base
		// class does.
		userSettingsFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back finishes the screen without starting a logout request; other keys return false and are
	 * left to other handlers.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public LogoutFragmentActivity getActivity() {
		return activity;
	}

	public void setActivity(LogoutFragmentActivity activity) {
		this.activity = activity;
	}

	public LogOutHandler getHandler() {
		return handler;
	}

	public void setHandler(LogOutHandler handler) {
		this.handler = handler;
	}

}
