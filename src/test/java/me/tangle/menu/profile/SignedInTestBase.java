/*
 * Recreates, before each test, the state a finished Facebook login leaves, without going through
 * the login screens. It opens a Facebook session for the account, registers it with the backend
 * and fetches its photos, albums and interests. It writes the token and ids to storage and the
 * records to the database, then reloads the user from the device. Helpers post to the backend with
 * a token, open home and the profile screens by tapping as the user would, and list pictures from
 * the database or the backend in the same form so the two can be compared.
 */
package me.tangle.menu.profile;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import me.tangle.Phone;
import me.tangle.R;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookAlbumDAO;
import me.tangle.database.dao.FacebookInterestDAO;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.menu.profile.edit.EditProfileActivity;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.tabs.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Anna (stubs/accounts/anna.json) signed in as the login leaves her: known to the backend stand-in,
 * her token and ids in storage, her pictures, albums and interests in the database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTestBase {

	@Rule
	public final Phone phone = new Phone();
	/**
	 * The backend's id for the user, set during sign-in and used by backendUser and by subclasses.
	 */
	protected String userId;

	@Before
	public void signIn() throws Exception {
		phone.account("anna");
		Session session = new Session(RuntimeEnvironment.getApplication());
		Session.setActiveSession(session);
		session.open(true);
		// The session's token authorises every backend call made during setup.
		String token = session.getAccessToken();
		userId = signInBackend("100001", token).getString("user_id");
		// One reply carries both a photos array and an albums array.
		JSONObject photos = post("v1/facebook/users/100001/photos/", token);
		JSONArray interests = post("v1/facebook/users/100001/interests/", token).getJSONArray("interests");
		AppStorage storage = TangleApplication.getStorage();
		storage.storeString("access_token", token);
		storage.storeString("user_id", userId);
		storage.storeString("facebook_id", "100001");
		storage.storeString("first_name", "Anna");
		// Opened once for all three DAOs and closed after the inserts, so the manager's count is
		// back at zero when the test starts.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		FacebookPhotoDAO photoDAO = new FacebookPhotoDAO(db, TangleApplication.getAppContext());
		FacebookAlbumDAO albumDAO = new FacebookAlbumDAO(db, TangleApplication.getAppContext());
		FacebookInterestDAO interestDAO = new FacebookInterestDAO(db, TangleApplication.getAppContext());
		JSONArray pictures = photos.getJSONArray("photos");
		for (int i = 0; i < pictures.length(); i++) {
			JSONObject p = pictures.getJSONObject(i);
			// The loop index is the last argument, so each picture carries its order in the reply.
			photoDAO.createFacebookPicture(p.getString("id"), p.getInt("width"), p.getInt("height"), p.getString("source"), i);
		}
		JSONArray albums = photos.getJSONArray("albums");
		for (int i = 0; i < albums.length(); i++) {
			JSONObject a = albums.getJSONObject(i);
			albumDAO.createFacebookAlbum(a.getString("id"), a.getString("name"), a.getString("cover_photo_id"), a.getString("cover_photo_source"), a.getString("type"), a.getString("count"));
		}
		for (int i = 0; i < interests.length(); i++) {
			JSONObject l = interests.getJSONObject(i);
			interestDAO.createFacebookInterest(l.getString("id"), l.getString("name"), l.getString("type"), l.getString("source"));
		}
		DatabaseManager.getInstance().closeDatabase();
		// About-me is nulled before the reload, and profile tests expect the default bio text.
		TangleApplication.getTangleUser().setAboutMe(null);
		// The reload runs last, after storage and database are both filled.
		TangleApplication.getTangleUser().fetchFromDevice();
	}

	/** Signs a Facebook account in with the backend stand-in as the login does; gives its user. */
	protected JSONObject signInBackend(String facebookId, String token) throws Exception {
		return post("v1/facebook/users/" + facebookId + "/info/", token).getJSONObject("user");
	}

	/**
	 * Returns the data object of the reply; a reply without one makes getJSONObject throw
	 * JSONException.
	 */
	protected JSONObject post(String path, String token) throws Exception {
		return phone.call("POST", path, token).getJSONObject("data");
	}

	/** The backend stand-in's record of Anna. */
	protected JSONObject backendUser() throws Exception {
		return phone.backendUser(userId);
	}

	/** Home, then the menu's header: Anna's own profile. */
	protected MyProfileActivity openMyProfile() throws Exception {
		HomeActivity home = phone.open(HomeActivity.class);
		// Clears whatever opening home queued, so startNext returns the activity started by the
		// header tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The header sits in the menu's fragment, which is found through the window's decor view.
		home.getWindow().getDecorView().findViewById(R.id.menu_fragment_profile).performClick();
		return phone.startNext(MyProfileActivity.class);
	}

	protected EditProfileActivity openEditProfile() throws Exception {
		openMyProfile().findViewById(R.id.actionbar_my_profile_edit).performClick();
		return phone.startNext(EditProfileActivity.class);
	}

	/**
	 * Lists each stored picture as its Facebook id followed by WIDTHxHEIGHT, in the DAO's order,
	 * opening and closing the database around the read.
	 */
	protected static List<String> databasePictures() {
		List<String> ids = new ArrayList<String>();
		for (FacebookPhotoModel p : new FacebookPhotoDAO(DatabaseManager.getInstance().openDatabase(), TangleApplication.getAppContext()).getAllFacebookPictures())
			ids.add(p.getFacebookId() + " " + p.getWidth() + "x" + p.getHeight());
		DatabaseManager.getInstance().closeDatabase();
		return ids;
	}

	/**
	 * Builds the same form from the backend's pictures array, so tests can compare the two lists
	 * directly.
	 */
	protected List<String> backendPictures() throws Exception {
		JSONArray pictures = backendUser().getJSONArray("pictures");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < pictures.length(); i++)
			ids.add(pictures.getJSONObject(i).getString("id") + " " + pictures.getJSONObject(i).getInt("width") + "x" + pictures.getJSONObject(i).getInt("height"));
		return ids;
	}
}
