/*
 * Intro activity that plugs the Facebook SDK's UiLifecycleHelper into the TutorialActivity
 * lifecycle and turns session state changes into messages for the login handler. uiHelper is
 * created in onCreate with the status callback. Every later lifecycle method forwards to it after
 * calling super, so the SDK can track the session across pause, resume, stop and re-creation.
 */
package me.tangle.intro.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import me.tangle.R;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.menu.settings.account.delete.DeleteUserAccountHandler;
import me.tangle.utility.HandlerUtility;

/**
 * The screen before login: the intro pages in a ViewPager, ending on the login page, with the
 * Facebook login button in the bar below. The Facebook session's outcome goes to the
 * LoginFacebookHandler, which runs the rest of the login.
 */
public class IntroTutorialActivity extends TutorialActivity
{
	private static final String TAG = IntroTutorialActivity.class.getSimpleName();
	private UiLifecycleHelper uiHelper;
	private LoginFacebookHandler loginFacebookHandler;
	private boolean loginDone = false;

	/**
	 * Builds the pages as TutorialActivity does; TutorialFragmentsManager adds the login page
	 * because this is the current activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler must exist before the session can report anything.
		loginFacebookHandler = new LoginFacebookHandler(this);
		super.onCreate(savedInstanceState);
		// The callback field is initialized when the activity is constructed, so it is already
		// non-null here.
		uiHelper = new UiLifecycleHelper(this, callback);
		// Passing the saved state lets the helper restore a session that was in progress when the
		// activity was re-created.
		uiHelper.onCreate(savedInstanceState);

		// Started this way after the account was deleted.
		if (getIntent().getBooleanExtra(DeleteUserAccountHandler.SHOW_DELETE_USER_TOAST, false)) {
			Toast.makeText(this, R.string.user_deleted, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Fragment newPagesBarFragment() {
		// The bar below the pages comes from IntroTutorialFragment.
		return new IntroTutorialFragment();
	}

	/**
	 * Hands the session to the login handler: opened (FACEBOOK_SESSION_OPEN), closed
	 * (FACEBOOK_SESSION_CLOSED) or failed (FACEBOOK_SESSION_ERROR).
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.v(TAG, "Facebook session state: " + state);
			// The exception is checked first, so a failed transition is reported as an error even
			// when the state also reads as opened or closed.
			if (exception != null) {
				HandlerUtility.sendMessage(loginFacebookHandler, LoginFacebookHandler.FACEBOOK_SESSION_ERROR, session);
			} else if (state.isOpened()) {
				HandlerUtility.sendMessage(loginFacebookHandler, LoginFacebookHandler.FACEBOOK_SESSION_OPEN, session);
			} else if (state.isClosed()) {
				// A state that is neither opened nor closed, such as opening, sends no message.
				HandlerUtility.sendMessage(loginFacebookHandler, LoginFacebookHandler.FACEBOOK_SESSION_CLOSED, session);
			}
		}
	};

	public void setLoginDone(boolean loginDone) {
		this.loginDone = loginDone;
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The helper writes the session into the same bundle after the activity's own state, and
		// uiHelper.onCreate reads it back from there on re-creation.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
