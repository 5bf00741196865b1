/*
 * Tests logging out from settings through the Facebook login button on the logout screen. logOut
 * holds the checks both tests share: the Facebook session is no longer open, the logout screen
 * finishes and the splash starts with FLAG_ACTIVITY_CLEAR_TASK. The stored user id must also be
 * gone and the local database file deleted. The server side is checked only in the first test.
 */
package me.tangle.menu.settings.account.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.widget.LoginButton;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.database.DbHelper;
import me.tangle.intro.SplashActivity;
import me.tangle.menu.MenuTestBase;
import me.tangle.menu.settings.SettingsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogoutFragmentActivityTest extends MenuTestBase {

	@Test
	public void loggingOutEndsTheSessionAndGoesBackToTheSplash() throws Exception {
		// Read before logging out, as the check below compares each backend device against it.
		String device = TangleApplication.getStorage().getString("device_id");
		logOut();
		JSONArray devices = backendUser().getJSONArray("devices");
		// This device must end inactive, and every other device of the user must stay active.
		for (int i = 0; i < devices.length(); i++)
			assertEquals(!devices.getJSONObject(i).getString("device_id").equals(device), devices.getJSONObject(i).getBoolean("active"));
	}

	@Test
	public void aRefusedServerLogoutStillLogsOutHere() throws Exception {
		// The server refuses this token, yet every local step checked in logOut must still happen.
		TangleApplication.getStorage().storeString("access_token", "fb-100001-unknown");
		logOut();
	}

	private void logOut() throws Exception {
		SettingsActivity settings = openMenu(1, SettingsActivity.class);
		settings.findViewById(R.id.settings_logout).performClick();
		LogoutFragmentActivity logout = phone.startNext(LogoutFragmentActivity.class);
		button(logout.findViewById(R.id.logout_fragment)).performClick();
		phone.settle();

		assertFalse(Session.getActiveSession().isOpened());
		assertTrue(logout.isFinishing());
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(TangleApplication.getStorage().getString("user_id"));
		assertFalse(RuntimeEnvironment.getApplication().getDatabasePath(DbHelper.getDataBaseName()).exists());
	}

	/**
	 * Depth-first search for the first LoginButton under v, v itself included. The loop stops as
	 * soon as one is found, and null comes back when there is none.
	 */
	private static View button(View v) {
		View found = v instanceof LoginButton ? v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = button(((ViewGroup) v).getChildAt(i));
		return found;
	}
}
