/*
 * Drives the app under Robolectric against a local BackendServer. Its before() resets the statics
 * that outlive a test, swaps in a counted AsyncTask executor and points the REST and Graph URLs at
 * the server; after() closes the activities and stops the server. Activities live in a stack of
 * controllers whose last entry is the one in front, kept in order by start, startNext, back,
 * recreate and follow. settle alternates waiting for worker threads with draining the paused main
 * looper, so a test sees the app at rest.
 */
package me.tangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.inapp_billing.IabHelper;
import me.tangle.intro.SplashActivity;
import me.tangle.intro.tutorial.IntroTutorialActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.backend.BackendServer;

/**
 * Test driver (a JUnit rule): a phone with the backend stand-in on localhost and no state left from
 * earlier tests. It starts activities, waits for the app's tasks, runs the main looper until quiet
 * and finishes what is left open at the end. After launch() it also starts the activities the app
 * starts and ends the ones it finishes, as the phone would.
 */
public class Phone extends ExternalResource {

	/**
	 * The app's tasks not yet done, counted from the moment they are handed over (the pool's own
	 * counts miss a task an idle thread has not yet picked up).
	 */
	private static AtomicInteger running = new AtomicInteger();

	/**
	 * Set in before(); calls and the app's URLs use its base URL.
	 */
	public BackendServer server;
	/**
	 * The file the server saves its state to; backendUsers reads it.
	 */
	private File state;
	/**
	 * Controllers in start order; the last is the activity in front.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Set by launch(); until then quiet() does not start or end activities on the app's behalf.
	 */
	private boolean following;

	/** Runs the app's AsyncTasks on the pool, counted anew (a task left from an earlier test counts no more). */
	public static void countTasks() {
		// A new counter replaces the static one, and the lambda keeps its own reference, so a task
		// left from an earlier test decrements the old counter and never the new one.
		AtomicInteger count = running = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before the pool sees it, so busy() is true even while the task waits in the
			// queue.
			count.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// The finally block decrements even when the task throws, so a failing task
					// cannot leave busy() true.
					count.decrementAndGet();
				}
			});
		});
	}

	/** True while a task of the app runs or waits (also one handed to a pool directly), or the image loader has work. */
	public static boolean busy() {
		if (running.get() > 0) return true;
		List<Object> pools = new ArrayList<>(List.of(AsyncTask.THREAD_POOL_EXECUTOR));
		try {
			// The image loader keeps its executors in a private engine field; every field of the
			// engine is gathered, and only the ThreadPoolExecutors among them are checked below.
			Field f = ImageLoader.class.getDeclaredField("engine");
			f.setAccessible(true);
			Object engine = f.get(ImageLoader.getInstance());
			if (engine != null) for (Field e : engine.getClass().getDeclaredFields()) {
				e.setAccessible(true);
				pools.add(e.get(engine));
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			// No image loader in use yet.
		}
		for (Object pool : pools)
			if (pool instanceof ThreadPoolExecutor && ((ThreadPoolExecutor) pool).getTaskCount() != ((ThreadPoolExecutor) pool).getCompletedTaskCount()) return true;
		return false;
	}

	@Override
	public void before() throws Exception {
		// The phone clock starts at the real current time rather than at Robolectric's default.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Frames come only as the clock goes on, so an endless animation cannot hold the looper.
		ShadowChoreographer.setPaused(true);
		// The counted executor is in place before any activity can start a task.
		countTasks();
		// Statics that outlive a test's application: Facebook's session, billing, broadcasts, the user.
		Session.setActiveSession(null);
		// The session callbacks are a static list, so they are cleared by reflection to drop
		// listeners left by earlier tests.
		Field callbacks = Session.class.getDeclaredField("activeSessionCallbacks");
		callbacks.setAccessible(true);
		((List<?>) callbacks.get(null)).clear();
		IabHelper.resetTestState();
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		// Nulling the singleton makes the next getInstance build a fresh manager, with no
		// receivers from earlier tests.
		broadcasts.set(null, null);
		TangleApplication.clearStorage();
		System.clearProperty("facebook.account");
		System.clearProperty("facebook.accounts");
		state = File.createTempFile("backend", ".json");
		// Only the unique name is kept; the file is gone, so the server starts with no saved state
		// and backendUsers finds nothing.
		state.delete();
		System.setProperty("backend.state", state.getPath());
		server = BackendServer.start(0);
		// The property is set only around the start call, so it does not outlive it.
		System.clearProperty("backend.state");
		// The app's URL fields are static and are reassigned in every test to this server.
		RESTApiConstant.PRODUCTION_SERVER_URL = server.getBaseUrl();
		RESTClient.FACEBOOK_GRAPH_URL = server.getBaseUrl() + "graph/";
	}

	@Override
	public void after() {
		// Activities are closed first, while the server still runs.
		closeAll();
		server.stop();
		state.delete();
		System.clearProperty("facebook.account");
		System.clearProperty("facebook.accounts");
		Session.setActiveSession(null);
		IabHelper.resetTestState();
	}

	/** Signs the phone in to the Facebook stand-in as that account (stubs/accounts/NAME.json). */
	public Phone account(String name) {
		// Stays set until after() or the next before() clears it.
		System.setProperty("facebook.account", name);
		return this;
	}

	/** The backend stand-in's users by id (none while it has saved nothing). */
	public JSONObject backendUsers() throws Exception {
		// Reads the file the server writes, not the server itself; with no file yet the result is
		// an empty object.
		return state.isFile() ? new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8")).getJSONObject("users") : new JSONObject();
	}

	public JSONObject backendUser(String id) throws Exception {
		return backendUsers().optJSONObject(id);
	}

	/** The backend stand-in's record of its only user, null while it has none. */
	public JSONObject backendUser() throws Exception {
		JSONObject users = backendUsers();
		// With more than one user, this is whichever key the object yields first.
		return users.length() == 0 ? null : users.getJSONObject(users.keys().next());
	}

	/** A call to the backend stand-in with the token and the given body fields (name, value, ...). */
	public JSONObject call(String method, String path, String token, Object... fields) throws Exception {
		JSONObject body = new JSONObject().put("access_token", token);
		// Fields come as name, value pairs: "accepted", false puts accepted=false into the body
		// beside the token.
		for (int i = 0; i < fields.length; i += 2)
			body.put((String) fields[i], fields[i + 1]);
		if (method.equals("GET"))
			path += (path.contains("?") ? "&" : "?") + "access_token=" + token;
		return new RESTClient().requestHandler(server.getBaseUrl() + path, method, body);
	}

	/** Opens the app from its launcher activity, follows it from then on, and lets ms of phone time pass. */
	public Activity launch(long ms) throws Exception {
		// Set before the start, so follow() picks up the activities the launcher activity starts.
		following = true;
		start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		settle(ms);
		return top();
	}

	/** Opens the app as a new user, who lands on the intro, and pages through it to the login page. */
	public void openLoginPage() throws Exception {
		// The launch lets 2100 ms of phone time pass before the intro is expected in front.
		assertTrue(launch(2100) instanceof IntroTutorialActivity);
		for (int id : new int[] { R.id.first_fragment_continue_button, R.id.second_fragment_continue_button, R.id.third_fragment_continue_button,
				R.id.fourth_fragment_continue_button, R.id.fifth_fragment_continue_button })
			tap(id);
		assertEquals(View.VISIBLE, top().findViewById(R.id.login_fragment_layout).getVisibility());
	}

	public <T extends Activity> T open(Class<T> type) throws Exception {
		return type.cast(open(new Intent(RuntimeEnvironment.getApplication(), type)));
	}

	/** Starts the activity of that intent in front and lets the app settle. */
	public Activity open(Intent intent) throws Exception {
		Activity a = start(intent);
		settle();
		return a;
	}

	private Activity start(Intent intent) throws Exception {
		// The controller is built from the class named in the intent, so the intent must name a
		// component.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// Only the first activity on the stack is the task root.
		shadowOf(c.get()).setIsTaskRoot(stack.isEmpty());
		stack.add(c);
		// setup creates, starts and resumes the activity before it is returned.
		c.setup();
		return c.get();
	}

	/** Starts the activity the app started last, as the phone would: the one in front pauses and stops. */
	public <T extends Activity> T startNext(Class<T> type) throws Exception {
		Intent intent = null;
		// Drains the queue of started intents and keeps the last; earlier ones are dropped.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			intent = next;
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		ActivityController<? extends Activity> front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// The front pauses before the new activity starts and stops after it has settled, in the
		// order of a real switch between activities.
		if (front != null) front.pause();
		T next = type.cast(open(intent));
		if (front != null) front.stop();
		return next;
	}

	/** Closes the activity in front, which finished, and brings the one below back. */
	public void back() throws Exception {
		ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
		// Fails the test unless the app itself finished the activity.
		assertTrue(finished.get().isFinishing());
		finished.pause().stop().destroy();
		// The activity below comes back through restart and resume, then two seconds of phone time
		// pass.
		stack.get(stack.size() - 1).restart().resume();
		settle(2000);
	}

	/** The system re-creates the activity in front, as after a configuration change; gives the new one. */
	public Activity recreate() throws Exception {
		ActivityController<? extends Activity> front = stack.remove(stack.size() - 1);
		Bundle state = new Bundle();
		// The state is saved between pause and stop and handed to the new controller's setup, so
		// the new activity restores from it.
		front.pause().saveInstanceState(state).stop().destroy();
		ActivityController<? extends Activity> again = Robolectric.buildActivity(front.get().getClass(), front.getIntent());
		stack.add(again);
		again.setup(state);
		settle();
		return again.get();
	}

	/** Closes every activity, as when the process ends. */
	public void closeAll() {
		for (ActivityController<? extends Activity> c : stack) {
			try {
				// Activities already destroyed are skipped; the rest go through pause, stop and
				// destroy.
				if (!c.get().isDestroyed()) c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Left in a state the test put it in; it goes with the process.
			}
		}
		stack.clear();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Taps the view with that id on the activity in front and lets the app settle. */
	public void tap(int id) throws Exception {
		// performClick runs the view's click listener directly, then half a second of phone time
		// passes.
		top().findViewById(id).performClick();
		settle(500);
	}

	/** The open dialog showing a view with that id (the topmost), null if none. */
	public Dialog dialog(int id) {
		Dialog found = null;
		// A later shown dialog overwrites found, so the last one shown that holds the view wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found = d;
		return found;
	}

	/** The text of the view with that id in an open dialog. */
	public String dialogText(int id) {
		return text(dialog(id).findViewById(id), id);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The device gets a fix there from GPS and the network (both on), as Play Services would hand it over. */
	public static void location(double lat, double lng) {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// Each provider gets its own fix, is enabled, keeps the fix as its last known location
			// and sends it to the listeners.
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(20);
			// The times come from the phone clock, so the fix counts as fresh.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			lm.setProviderEnabled(provider, true);
			lm.setLastKnownLocation(provider, fix);
			lm.simulateLocation(fix);
		}
	}

	/** The device goes on or off line (wifi), and says so to the app. */
	public static void online(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Offline, the active network is null, while the wifi entry still exists in the
		// disconnected state.
		cm.setActiveNetworkInfo(on ? info : null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		// The broadcast tells the app's connectivity receivers; EXTRA_NO_CONNECTIVITY is true when
		// going off line.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
	}

	/** Lets the app settle with a second of phone time. */
	public void settle() throws Exception {
		settle(1000);
	}

	/** Waits for the app's tasks and runs the main looper until quiet, then lets ms of phone time pass in 100 ms steps. */
	public void settle(long ms) throws Exception {
		quiet();
		// A ms of 1000 gives ten 100 ms steps, each followed by quiet(); any ms from 1 to 100
		// still gives one step, and 0 gives none.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet();
		}
	}

	private void quiet() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Ends after two calm rounds in a row, or after 200 rounds; a round is calm when no frame
		// held work back, no activity changed and no task is busy.
		for (int round = 0, calm = 0; round < 200 && calm < 2; round++) {
			// Waits up to 10 s of real time per round for worker tasks, polling every 5 ms.
			for (long end = System.currentTimeMillis() + 10000; busy() && System.currentTimeMillis() < end; )
				Thread.sleep(5);
			main.idle();
			// A frame to draw (a layout request) holds back what is due: it comes within 17 ms.
			boolean held = !main.isIdle();
			if (held) main.idleFor(Duration.ofMillis(17));
			// The single | makes follow() run every round, even when held is already true.
			calm = held | follow() | busy() ? 0 : calm + 1;
		}
	}

	/** When following: starts what the app started and ends what it finished; true if anything changed. */
	private boolean follow() throws Exception {
		if (!following) return false;
		boolean changed = false;
		// Every started intent counts as a change, but only intents that name a component are
		// started.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; changed = true)
			if (next.getComponent() != null) start(next);
		// Iterates over a copy, since finished controllers are removed from the stack inside the
		// loop.
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (!c.get().isFinishing()) continue;
			c.pause().stop().destroy();
			stack.remove(c);
			changed = true;
		}
		return changed;
	}
}
