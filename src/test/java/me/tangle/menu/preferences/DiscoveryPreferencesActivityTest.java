/*
 * Opens discovery preferences from the first menu entry and changes gender, distance, the lower
 * age and discovery. Discovery off stops the location service at once. Leaving the screen must
 * send one save to the backend, copy the values into storage, show a saved toast and show home's
 * discovery panel. Turning discovery on again hides the panel, and changes that cancel out send
 * nothing and show no toast.
 */
package me.tangle.menu.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.menu.MenuTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DiscoveryPreferencesActivityTest extends MenuTestBase {

	@Test
	public void changesAreSavedOnLeavingAndTheCardsFollow() throws Exception {
		DiscoveryPreferencesActivity prefs = openMenu(0, DiscoveryPreferencesActivity.class);
		// The screen starts from the stored distance, shown as 1.
		assertEquals("1", text(prefs, R.id.distance_value));
		prefs.findViewById(R.id.button_gender_female).performClick();
		((SeekBar) prefs.findViewById(R.id.distance_slider)).setProgress(6);
		View ages = ((ViewGroup) prefs.findViewById(R.id.age_slider)).getChildAt(0);
		// A finger drags the lower age thumb to the middle of the slider.
		ages.layout(0, 0, 1000, 100);
		long t = SystemClock.uptimeMillis();
		ages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 50, 0));
		ages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 50, 0));
		prefs.findViewById(R.id.button_discovery_off).performClick();
		// Switching discovery off stops WhereTheMagicHappen at once, before the screen is left.
		assertEquals(WhereTheMagicHappen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals("2", text(prefs, R.id.distance_value));
		int minAge = Integer.parseInt(text(prefs, R.id.age_range_low));
		// The exact age from a halfway drag depends on the slider's range, so only a band is
		// checked; the saved value must match what is shown.
		assertTrue(minAge > 30 && minAge < 50);
		prefs.onBackPressed();
		// Home is in front again by the time the backend answers.
		phone.back();

		// Back finishes the activity, and the save is triggered by leaving it.
		assertTrue(prefs.isFinishing());
		assertEquals(prefs.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		JSONObject user = backendUser();
		// The female button is what turns interested_in into b, on the backend and in storage
		// alike.
		assertEquals("b", user.getString("interested_in"));
		assertEquals(2000, user.getInt("max_distance"));
		assertEquals(minAge, user.getInt("min_age"));
		assertFalse(user.getBoolean("discoverable"));
		AppStorage storage = TangleApplication.getStorage();
		assertEquals("b", storage.getString("interested_in"));
		assertEquals(2000, storage.getInt("max_distance"));
		assertEquals(minAge, storage.getInt("min_age"));
		assertFalse(storage.getBoolean("discoverable"));
		// Home hides the cards behind the discovery panel; switched on again, it asks for cards anew.
		assertEquals(View.VISIBLE, home.findViewById(R.id.discovery_mode).getVisibility());
		prefs = openMenu(0, DiscoveryPreferencesActivity.class);
		prefs.findViewById(R.id.button_discovery_on).performClick();
		prefs.onBackPressed();
		phone.back();
		// Turning discovery back on is saved the same way and reverses the panel; with no cards in
		// the reply, the no-people text is what shows.
		assertTrue(backendUser().getBoolean("discoverable"));
		assertTrue(storage.getBoolean("discoverable"));
		assertEquals(View.GONE, home.findViewById(R.id.discovery_mode).getVisibility());
		assertTrue(home.findViewById(R.id.no_people_seen_text).isShown());
	}

	@Test
	public void leavingUntouchedSendsNothing() throws Exception {
		DiscoveryPreferencesActivity prefs = openMenu(0, DiscoveryPreferencesActivity.class);
		// Off then on again ends where it started.
		prefs.findViewById(R.id.button_discovery_off).performClick();
		prefs.findViewById(R.id.button_discovery_on).performClick();
		// Clearing the toasts first means any toast found afterwards came from this exit.
		ShadowToast.reset();
		prefs.onBackPressed();
		phone.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The backend value is unchanged from where the screen started.
		assertTrue(backendUser().getBoolean("discoverable"));
	}

	private static String text(DiscoveryPreferencesActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
