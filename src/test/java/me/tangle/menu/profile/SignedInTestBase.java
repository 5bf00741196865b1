package me.tangle.menu.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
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
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import standin.backend.BackendServer;

/**
 * Anna (stubs/accounts/anna.json) signed in as the login leaves her: known to the backend stand-in,
 * her token and ids in storage, her pictures, albums and interests in the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SignedInTestBase {

	protected BackendServer server;
	protected File state;
	protected String userId;

	@Before
	public void signIn() throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Frames come only as the clock goes on, so the app's endless animations cannot hold the test.
		ShadowChoreographer.setPaused(true);
		state = File.createTempFile("backend", ".json");
		state.delete();
		System.setProperty("backend.state", state.getPath());
		server = BackendServer.start(0);
		System.clearProperty("backend.state");
		RESTApiConstant.PRODUCTION_SERVER_URL = server.getBaseUrl();
		RESTClient.FACEBOOK_GRAPH_URL = server.getBaseUrl() + "graph/";
		System.setProperty("facebook.account", "anna");
		Session.setActiveSession(null);
		Session session = new Session(RuntimeEnvironment.getApplication());
		Session.setActiveSession(session);
		session.open(true);
		String token = session.getAccessToken();
		userId = signInBackend("100001", token).getString("user_id");
		JSONObject photos = post("v1/facebook/users/100001/photos/", token);
		JSONArray interests = post("v1/facebook/users/100001/interests/", token).getJSONArray("interests");
		AppStorage storage = TangleApplication.getStorage();
		storage.storeString("access_token", token);
		storage.storeString("user_id", userId);
		storage.storeString("facebook_id", "100001");
		storage.storeString("first_name", "Anna");
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		FacebookPhotoDAO photoDAO = new FacebookPhotoDAO(db, TangleApplication.getAppContext());
		FacebookAlbumDAO albumDAO = new FacebookAlbumDAO(db, TangleApplication.getAppContext());
		FacebookInterestDAO interestDAO = new FacebookInterestDAO(db, TangleApplication.getAppContext());
		JSONArray pictures = photos.getJSONArray("photos");
		for (int i = 0; i < pictures.length(); i++) {
			JSONObject p = pictures.getJSONObject(i);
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
		TangleApplication.getTangleUser().setAboutMe(null);
		TangleApplication.getTangleUser().fetchFromDevice();
	}

	@After
	public void stopServer() {
		server.stop();
		state.delete();
	}

	/** Signs a Facebook account in with the backend stand-in as the login does; gives its user. */
	protected JSONObject signInBackend(String facebookId, String token) throws Exception {
		return post("v1/facebook/users/" + facebookId + "/info/", token).getJSONObject("user");
	}

	protected JSONObject post(String path, String token) throws Exception {
		return new RESTClient().requestHandler(server.getBaseUrl() + path, "POST", new JSONObject().put("access_token", token)).getJSONObject("data");
	}

	/** The backend stand-in's record of Anna. */
	protected JSONObject backendUser() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8")).getJSONObject("users").getJSONObject(userId);
	}

	/** Waits for the app's background tasks and runs the main looper until quiet. */
	protected void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int round = 0; round < 20; round++) {
			for (long end = System.currentTimeMillis() + 10000; pool.getTaskCount() != pool.getCompletedTaskCount() && System.currentTimeMillis() < end; )
				Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Home, then the menu's header: Anna's own profile. */
	protected MyProfileActivity openMyProfile() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		home.getWindow().getDecorView().findViewById(R.id.menu_fragment_profile).performClick();
		return startNext(MyProfileActivity.class);
	}

	protected EditProfileActivity openEditProfile() throws Exception {
		openMyProfile().findViewById(R.id.actionbar_my_profile_edit).performClick();
		return startNext(EditProfileActivity.class);
	}

	protected static List<String> databasePictures() {
		List<String> ids = new ArrayList<String>();
		for (FacebookPhotoModel p : new FacebookPhotoDAO(DatabaseManager.getInstance().openDatabase(), TangleApplication.getAppContext()).getAllFacebookPictures())
			ids.add(p.getFacebookId() + " " + p.getWidth() + "x" + p.getHeight());
		DatabaseManager.getInstance().closeDatabase();
		return ids;
	}

	protected List<String> backendPictures() throws Exception {
		JSONArray pictures = backendUser().getJSONArray("pictures");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < pictures.length(); i++)
			ids.add(pictures.getJSONObject(i).getString("id") + " " + pictures.getJSONObject(i).getInt("width") + "x" + pictures.getJSONObject(i).getInt("height"));
		return ids;
	}

	/** Starts the activity the app started last, as the phone would. */
	protected <T extends Activity> T startNext(Class<T> type) throws Exception {
		Intent intent = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			intent = next;
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}
}
