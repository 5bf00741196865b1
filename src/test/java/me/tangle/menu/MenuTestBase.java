/*
 * Builds on the signed-in setup before each test. It signs in with the backend again and copies
 * the user's settings from that reply into storage. It then reloads the user from the device and
 * opens HomeActivity, so subclasses start on home and tap menu entries by position.
 */
package me.tangle.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.menu.profile.SignedInTestBase;
import me.tangle.tabs.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Anna signed in with what the login keeps of the backend's reply, on the home screen with its menu. */
public abstract class MenuTestBase extends SignedInTestBase {

	protected HomeActivity home;

	@Before
	public void openHome() throws Exception {
		AppStorage storage = TangleApplication.getStorage();
		// Signing in again returns the backend's record, from which the settings below are copied
		// into storage under the backend's own key names.
		JSONObject user = signInBackend("100001", storage.getString("access_token"));
		storage.storeString("device_id", user.getString("device_id"));
		storage.storeString("interested_in", user.getString("interested_in"));
		for (String key : new String[] { "min_age", "max_age", "max_distance" })
			storage.storeInt(key, user.getInt(key));
		for (String key : new String[] { "discoverable", "proximity", "match", "chat" })
			storage.storeBoolean(key, user.getBoolean(key));
		// The reload runs after storage is filled, so the user model picks up these settings.
		TangleApplication.getTangleUser().fetchFromDevice();
		home = phone.open(HomeActivity.class);
		// Clearing what home queued means startNext and getNextStartedActivity only see activities
		// started by the test's own taps.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Taps the menu's entry at that position. */
	protected void tapMenu(int position) throws Exception {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Passes the child view, the position and the adapter's id as a real tap would, then
		// settles so whatever the entry starts is done.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		phone.settle();
	}

	/**
	 * Taps the entry, then returns the activity it started as the given type.
	 */
	protected <T extends Activity> T openMenu(int position, Class<T> type) throws Exception {
		tapMenu(position);
		return phone.startNext(type);
	}
}
