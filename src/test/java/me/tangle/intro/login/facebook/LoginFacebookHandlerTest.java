/*
 * Runs the Facebook login end to end through the Phone rule. The account's profile, photos,
 * friends and interests reach the backend, its ids reach storage, and its pictures, albums and
 * interests reach the local database; the user then lands on HomeActivity. The other tests make
 * one step fail: an under-age birthday, an unreachable server, an unparseable accounts file, or an
 * insert aborted by a trigger. Each checks the dialog text that follows, and the retry tests
 * remove the fault and press the dialog button to finish the login.
 */
package me.tangle.intro.login.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.tangle.Phone;
import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookAlbumDAO;
import me.tangle.database.dao.FacebookInterestDAO;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.intro.tutorial.IntroTutorialActivity;
import me.tangle.tabs.HomeActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFacebookHandlerTest {

	@Rule
	public final Phone phone = new Phone();

	/**
	 * Resolves a string resource so dialog text can be compared with what the app shows.
	 */
	private String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void loginCopiesTheFacebookDataAndEntersHome() throws Exception {
		phone.account("anna");
		phone.openLoginPage();
		// The privacy-policy and third-party taps come before the login button; the backend record
		// then carries share_info as true.
		phone.tap(R.id.login_privacy_policy_button);
		phone.tap(R.id.third_party_checkbox);
		phone.tap(R.id.login_fb_button);

		assertEquals(HomeActivity.class, phone.top().getClass());
		JSONObject user = phone.backendUser();
		assertEquals("Anna", user.getString("first_name"));
		assertEquals("1990-03-14", user.getString("birthday"));
		assertTrue(user.getBoolean("share_info"));
		assertEquals(2, user.getJSONArray("pictures").length());
		assertEquals(3, user.getJSONArray("friends").length());
		assertEquals(2, user.getJSONArray("interests").length());
		// Storage must hold the user id the backend assigned.
		assertEquals(user.getString("user_id"), TangleApplication.getStorage().getString("user_id"));
		// Opened through the manager's count; the closeDatabase at the end balances it.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		assertEquals(2, new FacebookPhotoDAO(db, RuntimeEnvironment.getApplication()).getAllFacebookPictures().size());
		assertEquals("Profile Pictures", new FacebookAlbumDAO(db, RuntimeEnvironment.getApplication()).getAllFacebookAlbums().get(0).getName());
		assertEquals(2, new FacebookInterestDAO(db, RuntimeEnvironment.getApplication()).getAllFacebookInterests().size());
		DatabaseManager.getInstance().closeDatabase();
	}

	@Test
	public void anUnderAgeUserGetsTheRestrictionAndNothingIsKept() throws Exception {
		phone.account("dora");
		phone.openLoginPage();
		phone.tap(R.id.login_fb_button);

		// The age-restriction text is shown in place of the general error, no backend user is
		// created, and not even the first name is stored.
		assertEquals(text(R.string.registration_dialog_age_restriction), phone.dialogText(R.id.dialog_registration_text));
		assertEquals(IntroTutorialActivity.class, phone.top().getClass());
		assertNull(phone.backendUser());
		assertNull(TangleApplication.getStorage().getString("first_name"));
	}

	@Test
	public void aFailedStepOffersItsRetry() throws Exception {
		phone.account("anna");
		phone.openLoginPage();
		// PRODUCTION_SERVER_URL is a static field, so pointing it at port 1 makes every request
		// fail until it is set back to the server's base URL before the retry.
		RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:1/";
		phone.tap(R.id.login_fb_button);

		assertEquals(text(R.string.dialog_error), phone.dialogText(R.id.dialog_registration_text));
		assertEquals(text(R.string.button_retry), phone.dialogText(R.id.dialog_registration_button));
		RESTApiConstant.PRODUCTION_SERVER_URL = phone.server.getBaseUrl();
		// The retry button repeats the step that failed; settling afterwards lets the requests and
		// the move to home complete.
		phone.dialog(R.id.dialog_registration_button).findViewById(R.id.dialog_registration_button).performClick();
		phone.settle(500);
		assertEquals(HomeActivity.class, phone.top().getClass());
		assertEquals("Anna", phone.backendUser().getString("first_name"));
	}

	@Test
	public void aFailedFacebookQueryOffersTheRetry() throws Exception {
		phone.account("anna");
		// A copy of the account file plus a file holding only "{" in the directory named by
		// facebook.accounts makes the Facebook query read malformed JSON.
		File accounts = Files.createTempDirectory("accounts").toFile();
		Files.copy(Paths.get("stubs/accounts/anna.json"), accounts.toPath().resolve("anna.json"));
		Files.write(accounts.toPath().resolve("broken.json"), "{".getBytes());
		System.setProperty("facebook.accounts", accounts.getPath());
		phone.openLoginPage();
		phone.tap(R.id.login_fb_button);

		assertEquals(text(R.string.dialog_error), phone.dialogText(R.id.dialog_registration_text));
		// For this failure the test only requires the retry button to be visible.
		assertEquals(View.VISIBLE, phone.dialog(R.id.dialog_registration_button).findViewById(R.id.dialog_registration_button).getVisibility());
	}

	@Test
	public void aFailedStoreKeepsTheRetryAndStaysOutOfHome() throws Exception {
		phone.account("anna");
		phone.openLoginPage();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The trigger aborts every insert into user_picture, so storing the photos fails partway
		// through the login.
		db.execSQL("CREATE TRIGGER full BEFORE INSERT ON user_picture BEGIN SELECT RAISE(ABORT, 'disk full'); END");
		// Closed again so the manager's count is back at zero before the login opens the database
		// itself.
		DatabaseManager.getInstance().closeDatabase();
		phone.tap(R.id.login_fb_button);

		assertEquals(text(R.string.dialog_error), phone.dialogText(R.id.dialog_registration_text));
		assertEquals(IntroTutorialActivity.class, phone.top().getClass());
		// isFetched stays false: a failed store must not mark the user as loaded.
		assertFalse(TangleApplication.getTangleUser().isFetched());
		// Dropping the trigger before the retry lets the same inserts succeed.
		DatabaseManager.getInstance().openDatabase().execSQL("DROP TRIGGER full");
		DatabaseManager.getInstance().closeDatabase();
		phone.dialog(R.id.dialog_registration_button).findViewById(R.id.dialog_registration_button).performClick();
		phone.settle(500);
		assertEquals(HomeActivity.class, phone.top().getClass());
		assertTrue(TangleApplication.getTangleUser().isFetched());
	}
}
