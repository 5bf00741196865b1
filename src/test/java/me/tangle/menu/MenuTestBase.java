package me.tangle.menu;

import android.app.Activity;
import android.widget.ListView;

import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.menu.profile.SignedInTestBase;
import me.tangle.tabs.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/** Anna signed in with what the login keeps of the backend's reply, on the home screen with its menu. */
public abstract class MenuTestBase extends SignedInTestBase {

	protected ActivityController<HomeActivity> homeController;
	protected HomeActivity home;

	@Before
	public void openHome() throws Exception {
		// Frames come only as the clock goes on, so the home screen's endless animations let the looper rest.
		ShadowChoreographer.setPaused(true);
		AppStorage storage = TangleApplication.getStorage();
		JSONObject user = signInBackend("100001", storage.getString("access_token"));
		storage.storeString("device_id", user.getString("device_id"));
		storage.storeString("interested_in", user.getString("interested_in"));
		for (String key : new String[] { "min_age", "max_age", "max_distance" })
			storage.storeInt(key, user.getInt(key));
		for (String key : new String[] { "discoverable", "proximity", "match", "chat" })
			storage.storeBoolean(key, user.getBoolean(key));
		TangleApplication.getTangleUser().fetchFromDevice();
		homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		home = homeController.get();
		settle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Taps the menu's entry at that position. */
	protected void tapMenu(int position) throws Exception {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		settle();
	}

	protected <T extends Activity> T openMenu(int position, Class<T> type) throws Exception {
		tapMenu(position);
		return startNext(type);
	}
}
