package me.tangle.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.intro.SplashActivity;
import me.tangle.utility.DateTimeUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import standin.backend.BackendServer;

/**
 * Test fixture: the backend stand-in with anna and ben signed in (their Facebook data copied) and
 * walking past each other in Milan; the app is signed in as anna.
 */
public class MetInMilan {

	public final BackendServer server = BackendServer.start(0);
	public final String annaId, annaToken, benId, benToken;
	private static final List<ActivityController<?>> started = new ArrayList<>();

	public MetInMilan() throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Frames come only as the clock goes on, so endless animations cannot hold the looper.
		ShadowChoreographer.setPaused(true);
		Session.setActiveSession(null);
		// A new process: no receivers left from activities of earlier tests.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		RESTApiConstant.PRODUCTION_SERVER_URL = server.getBaseUrl();
		RESTClient.FACEBOOK_GRAPH_URL = server.getBaseUrl() + "graph/";
		annaToken = "fb-100001-a1";
		benToken = "fb-100002-b2";
		annaId = signIn("100001", annaToken);
		benId = signIn("100002", benToken);
		walk(annaId, annaToken, 45.4642, 9.1900);
		walk(benId, benToken, 45.4643, 9.1901);
		AppStorage storage = TangleApplication.getStorage();
		storage.storeString("access_token", annaToken);
		storage.storeString("user_id", annaId);
		storage.storeString("facebook_id", "100001");
		storage.storeString("first_name", "Anna");
		storage.storeString("gender", "f");
		storage.storeBoolean("discoverable", true);
		storage.storeInt("max_distance", 1000);
		SplashActivity.resetSharedVariables();
		// Her main picture, as the login stores it.
		new FacebookPhotoDAO(DatabaseManager.getInstance().openDatabase(), TangleApplication.getAppContext())
				.createFacebookPicture("300111", 720, 960, server.getBaseUrl() + "graph/300111/picture", 0);
		DatabaseManager.getInstance().closeDatabase();
		TangleApplication.getTangleUser().fetchFromDevice();
	}

	/** Ends the activities the test started (and their fragments' receivers) and the backend. */
	public void close() {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
		server.stop();
	}

	/** Signs the Facebook account in at the backend (as its app's login does); gives the user id. */
	public String signIn(String fb, String token) throws Exception {
		String path = "v1/facebook/users/" + fb + "/";
		String id = call("POST", path + "info/", token).getJSONObject("data").getJSONObject("user").getString("user_id");
		call("POST", path + "friends/", token);
		call("POST", path + "interests/", token);
		return id;
	}

	private void walk(String id, String token, double lat, double lng) throws Exception {
		JSONObject fix = new JSONObject().put("lat", lat).put("lng", lng).put("accuracy", 10)
				.put("datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis()));
		call("POST", "v1/users/" + id + "/locations", token, "locations", new JSONArray().put(fix));
	}

	/** A call to the backend stand-in with the token and the given body fields. */
	public JSONObject call(String method, String path, String token, Object... fields) throws Exception {
		JSONObject body = new JSONObject().put("access_token", token);
		for (int i = 0; i < fields.length; i += 2)
			body.put((String) fields[i], fields[i + 1]);
		if (method.equals("GET"))
			path += (path.contains("?") ? "&" : "?") + "access_token=" + token;
		return new RESTClient().requestHandler(server.getBaseUrl() + path, method, body);
	}

	/** Ben likes anna (as his app would: POST .../likes/{id}). */
	public void benLikesAnna() throws Exception {
		call("POST", "v1/users/" + benId + "/likes/" + annaId, benToken, "accepted", false);
	}

	/** Anna likes someone from another phone of hers, minutes ago. */
	public void annaLikes(String id, int minutesAgo) throws Exception {
		call("POST", "v1/users/" + annaId + "/likes/" + id, annaToken, "accepted", false,
				"datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	/** Anna's home screen, started as after her login, with its first loads done. */
	public static ActivityController<HomeActivity> home() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		started.add(home);
		pass(3000);
		return home;
	}

	/** Starts the activity the app asked for, as the phone would, behind the one in front. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> type, ActivityController<?> front) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		front.pause();
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		started.add(next);
		front.stop();
		pass(1000);
		return next;
	}

	/** Closes the finished activity and brings the one below back. */
	public static void back(ActivityController<?> finished, ActivityController<?> below) throws Exception {
		assertTrue(finished.get().isFinishing());
		finished.pause().stop().destroy();
		below.restart().resume();
		pass(2000);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets ms of phone time pass in 100 ms steps, with the background work done after each. */
	public static void pass(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
	}

	/** Waits for the app's background tasks and runs the main looper until both are quiet. */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int round = 0; round < 50; round++) {
			// A task just handed to a new worker thread is not counted yet: quiet means quiet a while.
			for (int wait = 0, calm = 0; wait < 3000 && calm < 4; wait++) {
				calm = pool.getTaskCount() == pool.getCompletedTaskCount() ? calm + 1 : 0;
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
	}
}
