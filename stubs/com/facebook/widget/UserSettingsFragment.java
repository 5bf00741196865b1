// Stand-in for the Facebook SDK (sign-in service, not served here): a screen part that shows whether the local account is signed in, with a button to sign out or in.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * The status callback set here hears every change of the active session while the fragment is
 * resumed. The views take the ids named com_facebook_usersettingsfragment_profile_name and
 * com_facebook_usersettingsfragment_login_button when the app's resources declare them.
 */
public class UserSettingsFragment extends Fragment {
	private Session.StatusCallback sessionStatusCallback;
	private TextView statusView;

	private final Session.StatusCallback viewUpdater = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateViews();
		}
	};

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(32, 32, 32, 32);
		statusView = new TextView(getActivity());
		statusView.setId(idNamed("com_facebook_usersettingsfragment_profile_name"));
		statusView.setGravity(Gravity.CENTER);
		layout.addView(statusView);
		Button button = new LoginButton(getActivity(), null);
		button.setId(idNamed("com_facebook_usersettingsfragment_login_button"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// LoginButton has already signed out or in; this only keeps the callbacks attached.
				watch(Session.getActiveSession());
			}
		});
		layout.addView(button);
		updateViews();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		watch(Session.getActiveSession());
		updateViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(viewUpdater);
			if (sessionStatusCallback != null) {
				session.removeCallback(sessionStatusCallback);
			}
		}
	}

	private void watch(Session session) {
		if (session != null) {
			session.addCallback(viewUpdater);
			if (sessionStatusCallback != null) {
				session.addCallback(sessionStatusCallback);
			}
		}
	}

	private int idNamed(String name) {
		int id = getResources().getIdentifier(name, "id", getActivity().getPackageName());
		return id != 0 ? id : View.generateViewId();
	}

	private void updateViews() {
		Session session = Session.getActiveSession();
		if (statusView != null) {
			// The SDK's fragment shows the user's name and picture; this one shows only a fixed
			// text.
			statusView.setText(session != null && session.isOpened() ? "Logged in with Facebook" : "Not logged in");
		}
	}
}
