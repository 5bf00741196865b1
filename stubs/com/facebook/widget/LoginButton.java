// Stand-in for the Facebook SDK (sign-in service, not served here): a button that signs the local account in or out.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * A click with no open session opens one (a new active session unless the active one is new or
 * holds a cached token) and reports to its status callbacks, the one set here included; a click
 * with an open session signs out. A click listener set on the button runs after that.
 */
public class LoginButton extends Button {
	private static final String TAG = LoginButton.class.getSimpleName();
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private List<String> readPermissions = new ArrayList<String>();
	private Session.StatusCallback sessionStatusCallback;
	private OnClickListener clickListener;

	private final Session.StatusCallback textUpdater = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateText();
		}
	};

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF2D4373));
			background.addState(new int[0], new ColorDrawable(0xFF3B5998));
			setBackground(background);
			setTextColor(Color.WHITE);
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleSession();
				if (clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});
		updateText();
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	private void toggleSession() {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(getContext());
			Session.setActiveSession(session);
		}
		session.addCallback(textUpdater);
		if (sessionStatusCallback != null) {
			session.addCallback(sessionStatusCallback);
		}
		if (session.isOpened()) {
			// The SDK's button first asks the person to confirm logging out; this stub signs out
			// at once.
			session.closeAndClearTokenInformation();
		} else {
			// The permissions are only logged here; the SDK asks Facebook for them at sign-in.
			Log.i(TAG, "Signing in with read permissions " + readPermissions);
			session.open(true);
		}
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
	}
}
