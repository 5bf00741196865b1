/*
 * Facebook SDK login button that also reports each click to analytics.
 */
package me.tangle.intro.login.facebook;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.utility.HandlerUtility;

/**
 * The Facebook login button of the intro. A click is reported to analytics before the button
 * starts the login; the session's outcome reaches IntroTutorialActivity's status callback.
 */
public class FacebookLoginButton extends LoginButton
{
	public FacebookLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		// Sent before super.performClick, so the click is counted whatever the login flow does
		// afterwards.
		HandlerUtility.sendMessage(new AnalyticsEventsHandler(), AnalyticsEventsHandler.FACEBOOK_LOGIN_BUTTON_CLICKED);
		return super.performClick();
	}
}
