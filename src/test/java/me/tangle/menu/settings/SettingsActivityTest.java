/*
 * Checks the settings screen reached as menu entry 1: its three notification switches and its
 * links. Switch changes are only sent when leaving with back. After that the saved toast shows,
 * and both the backend user and local storage hold the new flags: notification 1 maps to chat, 2
 * to match and 3 to proximity. Reopening settings must show the stored values.
 */
package me.tangle.menu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.menu.MenuTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends MenuTestBase {

	/**
	 * Switch 1 starts on and ends off after one tap. Switch 3 also ends off after one tap, so it
	 * started on. Switch 2 is tapped twice and stays on, so match remains true.
	 */
	@Test
	public void notificationSwitchesAreSavedOnLeaving() throws Exception {
		SettingsActivity settings = openMenu(1, SettingsActivity.class);
		assertTrue(settings.findViewById(R.id.notification_1_checkbox).isSelected());
		settings.findViewById(R.id.notification_1_checkbox).performClick();
		settings.findViewById(R.id.notification_3_checkbox).performClick();
		// Tapped twice: back where it started.
		settings.findViewById(R.id.notification_2_checkbox).performClick();
		settings.findViewById(R.id.notification_2_checkbox).performClick();
		settings.onBackPressed();
		phone.settle();

		assertEquals(settings.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		JSONObject user = backendUser();
		assertFalse(user.getBoolean("chat"));
		assertTrue(user.getBoolean("match"));
		assertFalse(user.getBoolean("proximity"));
		AppStorage storage = TangleApplication.getStorage();
		assertFalse(storage.getBoolean("chat"));
		assertTrue(storage.getBoolean("match"));
		assertFalse(storage.getBoolean("proximity"));
		// A fresh settings screen must read switch 3 back as off.
		assertFalse(openMenu(1, SettingsActivity.class).findViewById(R.id.notification_3_checkbox).isSelected());
	}

	@Test
	public void rateUsTermsAndPrivacyOpenTheirPages() throws Exception {
		SettingsActivity settings = openMenu(1, SettingsActivity.class);
		settings.findViewById(R.id.settings_rate_us).performClick();
		// Rate us starts a VIEW intent to the store page of package me.tangle rather than an
		// activity of the app.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=me.tangle", store.getDataString());
		settings.findViewById(R.id.settings_terms_of_use).performClick();
		assertEquals(settings.getString(R.string.terms_of_use_text), page(phone.startNext(TermsOfUseActivity.class)));
		settings.findViewById(R.id.settings_privacy_policy).performClick();
		assertEquals(settings.getString(R.string.privacy_policy_text), page(phone.startNext(PrivacyPolicyActivity.class)));
	}

	/** The text of a page that shows one text in a scroll view. */
	private static String page(Activity page) {
		// Takes the first child of the activity content, which must be a ViewGroup, then that
		// group's first child, which must be the TextView holding the page text.
		return ((TextView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
