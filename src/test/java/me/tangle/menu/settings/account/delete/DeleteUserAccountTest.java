/*
 * Walks through account deletion from the settings screen, confirming with the positive button of
 * the alert dialog. On success the backend no longer lists the user, settings finishes and the
 * intro tutorial starts with the flag asking for the deleted-account toast. The stored user id is
 * also cleared and the Facebook session is closed. When the backend refuses, none of that happens
 * and an error toast shows.
 */
package me.tangle.menu.settings.account.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.intro.tutorial.IntroTutorialActivity;
import me.tangle.menu.MenuTestBase;
import me.tangle.menu.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeleteUserAccountTest extends MenuTestBase {

	@Test
	public void aConfirmedDeletionRemovesTheUserAndShowsTheIntro() throws Exception {
		SettingsActivity settings = confirmDeletion();
		assertFalse(phone.backendUsers().has(userId));
		assertTrue(settings.isFinishing());
		Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IntroTutorialActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getBooleanExtra(DeleteUserAccountHandler.SHOW_DELETE_USER_TOAST, false));
		assertNull(TangleApplication.getStorage().getString("user_id"));
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void aRefusedDeletionKeepsTheUserAndSaysSo() throws Exception {
		// Stored before the screen opens, so the delete request carries a token the backend does
		// not accept.
		TangleApplication.getStorage().storeString("access_token", "fb-100001-unknown");
		SettingsActivity settings = confirmDeletion();
		assertEquals(settings.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.backendUsers().has(userId));
		assertFalse(settings.isFinishing());
		// No activity may have been started at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private SettingsActivity confirmDeletion() throws Exception {
		SettingsActivity settings = openMenu(1, SettingsActivity.class);
		settings.findViewById(R.id.settings_delete_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		return settings;
	}

}
