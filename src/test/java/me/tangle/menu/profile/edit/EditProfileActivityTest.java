/*
 * Robolectric tests of the profile editor. Each test opens the editor through the signed-in base
 * and acts on its widgets or its picture dialog. It then settles the phone so that posted work and
 * requests finish, and compares local storage, the database and the backend. pictureAction holds
 * the shared tap-a-picture-then-an-action sequence. One test points the app at a throwaway local
 * server that answers every request with an empty JSON object, so the app's handling of a reply
 * without status is exercised.
 */
package me.tangle.menu.profile.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.application.TangleApplication;
import me.tangle.menu.profile.SignedInTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditProfileActivityTest extends SignedInTestBase {

	@Test
	public void aboutMeAndLookingForAreSavedOnLeaving() throws Exception {
		EditProfileActivity edit = openEditProfile();
		((EditText) edit.findViewById(R.id.edit_bio_text)).setText("Bouldering on weekends.");
		edit.findViewById(R.id.looking_for_3_checkbox).performClick();
		// Leaving by back is what saves the edits. The settle lets the save request and its toast
		// complete before anything is checked.
		edit.onBackPressed();
		phone.settle();
		assertEquals(edit.getString(R.string.saved_user_info), ShadowToast.getTextOfLatestToast());
		assertEquals("Bouldering on weekends.", TangleApplication.getStorage().getString("about_me"));
		assertEquals(3, TangleApplication.getStorage().getInt("looking_for"));
		assertEquals("Bouldering on weekends.", backendUser().getString("about_me"));
		assertEquals(3, backendUser().getInt("looking_for"));
	}

	@Test
	public void anAboutMeLeftEmptyIsNotSaved() throws Exception {
		EditProfileActivity edit = openEditProfile();
		// Only the checkbox changes and the bio stays empty. So the about text must be skipped: it
		// stays absent (null) locally, and optString gives an empty string on the backend.
		edit.findViewById(R.id.looking_for_3_checkbox).performClick();
		edit.onBackPressed();
		phone.settle();
		assertEquals(null, TangleApplication.getStorage().getString("about_me"));
		assertEquals("", backendUser().optString("about_me"));
	}

	@Test
	public void makePrimarySwapsTheMainPicture() throws Exception {
		pictureAction(openEditProfile(), R.id.picture_2, R.id.dialog_edit_profile_choose_action_make_primary);
		phone.startNext(EditProfileActivity.class);
		// Each entry is the picture id followed by width x height, with the primary picture first.
		// 300112 has moved ahead of 300111 in both stores.
		assertEquals(List.of("300112 960x720", "300111 720x960"), databasePictures());
		assertEquals(List.of("300112 960x720", "300111 720x960"), backendPictures());
	}

	@Test
	public void deleteRemovesThePicture() throws Exception {
		pictureAction(openEditProfile(), R.id.picture_2, R.id.dialog_edit_profile_choose_action_delete_pic);
		// Delete asks for confirmation first. button2 confirms it, as the picture is gone from
		// both stores afterwards.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_profile_delete_picture_button2).performClick();
		phone.settle();
		phone.startNext(EditProfileActivity.class);
		assertEquals(List.of("300111 720x960"), databasePictures());
		assertEquals(List.of("300111 720x960"), backendPictures());
	}

	@Test
	public void deleteAnsweredWithoutStatusShowsAnError() throws Exception {
		// Port 0 lets the system pick a free port. The handler answers every path with 200 and the
		// two-byte body {}, a reply that has no status field.
		HttpServer odd = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		odd.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("{}".getBytes());
			x.close();
		});
		odd.start();
		try {
			EditProfileActivity edit = openEditProfile();
			// The base URL is switched only after the editor has loaded from the normal backend,
			// so only the delete goes to the odd server.
			RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:" + odd.getAddress().getPort() + "/";
			TangleApplication.getStorage().storeBoolean("about_me_changed", true);
			pictureAction(edit, R.id.picture_2, R.id.dialog_edit_profile_choose_action_delete_pic);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_my_profile_delete_picture_button2).performClick();
			phone.settle();
		} finally {
			// The server is stopped in finally, so it is released even when a step inside the try
			// throws.
			odd.stop(0);
		}
		assertEquals(TangleApplication.getAppContext().getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
		// Both pictures remain in their first order, so a reply without status is not treated as a
		// successful delete.
		assertEquals(List.of("300111 720x960", "300112 960x720"), databasePictures());
	}

	@Test
	public void aPictureDialogReCreatedWithoutItsPictureCloses() throws Exception {
		openEditProfile().findViewById(R.id.picture_2).performClick();
		phone.settle();
		phone.recreate();
		// The choose-action dialog opened before re-creation must not be found again afterwards.
		assertEquals(null, phone.dialog(R.id.dialog_edit_profile_choose_action_delete_pic));
	}

	/** Taps a picture of the grid, then an action of the dialog that opens. */
	private void pictureAction(EditProfileActivity edit, int picture, int action) throws Exception {
		edit.findViewById(picture).performClick();
		// Each tap is followed by a settle because the dialog and its action run through posted
		// work.
		phone.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The test fails here if no dialog is showing, rather than clicking a stale one.
		assertTrue(dialog.isShowing());
		dialog.findViewById(action).performClick();
		phone.settle();
	}
}
