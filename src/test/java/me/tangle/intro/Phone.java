package me.tangle.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.intro.tutorial.IntroTutorialActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.backend.BackendServer;

/**
 * Test fixture: a phone signed in to the Facebook stand-in as one account, with the backend stand-in
 * on localhost. It starts the activities the app starts, ends the ones it finishes, waits for the
 * app's tasks and runs the main looper.
 */
public class Phone {

	public final BackendServer server;
	private final File state;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * The app's tasks not yet done, counted from the moment they are handed over (the pool's own
	 * counts miss a task an idle thread has not yet picked up). All run on the AsyncTask pool.
	 */
	private final AtomicInteger running = new AtomicInteger();

	public Phone(String account) throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Frames come only as the clock goes on, so an endless animation cannot hold the looper.
		ShadowChoreographer.setPaused(true);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		Session.setActiveSession(null);
		System.setProperty("facebook.account", account);
		state = File.createTempFile("backend", ".json");
		state.delete();
		System.setProperty("backend.state", state.getPath());
		server = BackendServer.start(0);
		System.clearProperty("backend.state");
		RESTApiConstant.PRODUCTION_SERVER_URL = server.getBaseUrl();
		RESTClient.FACEBOOK_GRAPH_URL = server.getBaseUrl() + "graph/";
		// The app's user is a static that outlives a test's application.
		TangleApplication.clearStorage();
	}

	public void stop() {
		closeAll();
		server.stop();
		state.delete();
		System.clearProperty("facebook.account");
		System.clearProperty("facebook.accounts");
	}

	/** The backend stand-in's record of its only user, null while it has none. */
	public JSONObject backendUser() throws Exception {
		if (!state.isFile()) return null;
		JSONObject users = new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8")).getJSONObject("users");
		return users.length() == 0 ? null : users.getJSONObject(users.keys().next());
	}

	/** Opens the app from its launcher activity and lets ms of phone time pass. */
	public Activity launch(long ms) throws Exception {
		start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		settle(ms);
		return top();
	}

	/** Opens the app as a new user, who lands on the intro, and pages through it to the login page. */
	public void openLoginPage() throws Exception {
		assertTrue(launch(2100) instanceof IntroTutorialActivity);
		for (int id : new int[] { R.id.first_fragment_continue_button, R.id.second_fragment_continue_button, R.id.third_fragment_continue_button,
				R.id.fourth_fragment_continue_button, R.id.fifth_fragment_continue_button })
			tap(id);
		assertEquals(View.VISIBLE, top().findViewById(R.id.login_fragment_layout).getVisibility());
	}

	/** Closes every activity, as when the process ends. */
	public void closeAll() {
		for (ActivityController<? extends Activity> c : stack) c.pause().stop().destroy();
		stack.clear();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Taps the view with that id on the activity in front and lets the app settle. */
	public void tap(int id) throws Exception {
		top().findViewById(id).performClick();
		settle(500);
	}

	/** The open dialog showing a view with that id (the topmost), null if none. */
	public Dialog dialog(int id) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found = d;
		return found;
	}

	/** The text of the view with that id in an open dialog. */
	public String dialogText(int id) {
		return ((TextView) dialog(id).findViewById(id)).getText().toString();
	}

	/** Waits for the app's tasks and runs the main looper until quiet, then lets ms of phone time pass. */
	public void settle(long ms) throws Exception {
		quiet();
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet();
		}
	}

	private void quiet() throws Exception {
		for (int round = 0; round < 100; round++) {
			for (long end = System.currentTimeMillis() + 10000; running.get() > 0 && System.currentTimeMillis() < end; )
				Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
			if (!follow() && running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
		}
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; changed = true)
			if (next.getComponent() != null) start(next);
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (!c.get().isFinishing()) continue;
			c.pause().stop().destroy();
			stack.remove(c);
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(c.get()).setIsTaskRoot(stack.isEmpty());
		stack.add(c);
		c.setup();
	}
}
