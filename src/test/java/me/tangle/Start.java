/*
 * Drives the whole app inside Robolectric from a text script. play() points the REST client's
 * static base URLs at a local backend server and launches the launcher activity. Then, for each
 * script line, step() plays the action and show() prints the screen. The class keeps its own model
 * of the phone: stack holds activity controllers in launch order with the top one last, stopped
 * marks those already paused and stopped under a newer one, and services holds started services by
 * class name. After every step, settle() advances the paused main looper in slices, and quiet()
 * turns the app's start and finish requests into lifecycle calls through follow().
 */
package me.tangle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.urbanairship.push.PushManager;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import standin.backend.BackendServer;

/**
 * The start: runs the app from its launcher activity with the backend stand-in on a localhost port,
 * plays the person's steps from the script file named by -Dscript, and prints what the screen shows
 * after each. It plays the phone and the person only; everything shown comes from the app.
 * Steps, one a line ('#' starts a comment): tap ID [N], type ID TEXT, swipe ID left|right|up|down,
 * seek ID PERCENT, tab N, date YYYY-MM-DD, tapdialog positive|negative|neutral|TEXT, back,
 * wait SECONDS, location LAT LNG, push alert=TEXT key=value ..., notification [N], online on|off,
 * screenshot FILE.png. Values with spaces go in double quotes. tap and type scroll a view below the fold
 * into sight first. It waits for the app's tasks as the tests' Phone does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Activity controllers in launch order; the last one is the foreground activity that top()
	 * returns and that back and screenshots act on.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Controllers that launch() has paused and stopped because another activity went above them;
	 * close() and follow() remove them so that no lifecycle call is made twice.
	 */
	private final Set<ActivityController<?>> stopped = new HashSet<>();
	/**
	 * One controller per service class name, created on the first start request and destroyed when
	 * the app stops the service or the service stops itself.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Notification objects already printed, so show() prints each one only once while it stays
	 * active.
	 */
	private final Set<Notification> seenNotifications = new HashSet<>();
	private Application app;
	/**
	 * The latest toast as of the previous show(); a different object now means a new toast to
	 * print.
	 */
	private Toast lastToast;
	/**
	 * Phone uptime at launch, the zero for the "(at N s)" stamp; in paused looper mode it moves
	 * only as the looper is idled for time, so the stamp is phone time.
	 */
	private long startTime;

	@Test
	public void play() throws Exception {
		// The script path comes from a system property, so the same test method can play any file.
		String script = System.getProperty("script");
		if (script == null) throw new IllegalArgumentException("name the script: -Dscript=<file>");
		List<String> lines = Files.readAllLines(Paths.get(script));
		// Port 0 lets the system pick a free port; getBaseUrl() carries the chosen one.
		BackendServer server = BackendServer.start(0);
		try {
			// Both base URLs are static and are set before anything is launched, so the app's
			// first requests already reach the local server.
			RESTApiConstant.PRODUCTION_SERVER_URL = server.getBaseUrl();
			RESTClient.FACEBOOK_GRAPH_URL = server.getBaseUrl() + "graph/";
			app = RuntimeEnvironment.getApplication();
			// Frames come only as the clock goes on (so an endless animation cannot hold the phone)
			// and draw as on a phone; CloseGuard is off as on a phone's user build.
			ShadowChoreographer.setPaused(true);
			ShadowView.setUseRealDrawTraversals(true);
			// The app's tasks are counted from the moment they are handed over, as in the tests.
			Phone.countTasks();
			CloseGuard.setEnabled(false);
			CloseGuard.setReporter((message, allocation) -> { });
			// The person allowed what the app asks for when it was installed.
			String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			// requestedPermissions is null when the manifest asks for none, so nothing is granted
			// then.
			if (wanted != null) shadowOf(app).grantPermissions(wanted);
			// The intent matches what a home screen sends for an icon tap: MAIN with the LAUNCHER
			// category and NEW_TASK.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, SplashActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startTime = SystemClock.uptimeMillis();
			// settle(0) runs no 100 ms slices, only quiet() and one 20 ms frame, so the first
			// screen is printed before its timers have had a full second.
			launch(launcher);
			settle(0);
			System.out.println("backend stand-in at " + server.getBaseUrl() + "\n\n> (the launcher icon)");
			show();
			// Each non-blank, non-comment line is echoed after "> ", played, and followed by a
			// screen print unless step() returns false.
			for (String line : lines) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				System.out.println("\n> " + line);
				if (step(line)) show();
			}
		} finally {
			// In finally, so the port is freed even when a step throws an AssertionError and ends
			// the run.
			server.stop();
		}
	}

	// ---- the person's steps ----

	/** Plays one step; false for a screenshot, which changes nothing on the screen. */
	private boolean step(String line) throws Exception {
		// words() keeps quoted values whole and strips their quotes; the first word is the
		// command.
		List<String> w = words(line);
		String cmd = w.get(0);
		switch (cmd) {
			// The optional third word picks the N-th match, counted from 1. inSight() scrolls the
			// view into sight before tap() acts on it.
			case "tap": tap(inSight(view(w.get(1), w.size() > 2 ? Integer.parseInt(w.get(2)) : 1))); break;
			case "type": {
				TextView field = (TextView) inSight(view(w.get(1), 1));
				// The field takes focus first, as it would under a finger, before its text is
				// replaced.
				field.requestFocus();
				// The text comes from the raw line rather than from the words, so inner spaces
				// survive: for type city "New York", the command, the id and one blank are
				// removed, then one leading and one trailing quote, which leaves New York.
				field.setText(line.replaceFirst("^type\\s+\\S+\\s?", "").replaceAll("^\"|\"$", ""));
				break;
			}
			case "swipe": {
				// The finger travels 0.6 of the screen's width or height.
				View v = view(w.get(1), 1);
				// For a display 1080 pixels wide, dx is 648, so a left swipe from the view's
				// center ends 648 pixels to its left.
				float dx = 0.6f * app.getResources().getDisplayMetrics().widthPixels, dy = 0.6f * app.getResources().getDisplayMetrics().heightPixels;
				// An unknown direction gives -1, so neither offset applies; start and end
				// coincide, and drag() sends a plain tap at the center.
				int i = List.of("left", "right", "up", "down").indexOf(w.get(2));
				drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f + (i == 0 ? -dx : i == 1 ? dx : 0), v.getHeight() / 2f + (i == 2 ? -dy : i == 3 ? dy : 0));
				break;
			}
			case "seek": {
				View v = view(w.get(1), 1);
				// The percentage maps onto the track between the paddings: for width 500, paddings
				// 20 and 20, and seek 50, x = 20 + 0.5 × 460 = 250. A touch down and up at x moves
				// the thumb there.
				float x = v.getPaddingLeft() + Float.parseFloat(w.get(2)) / 100f * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
				drag(v, x, v.getHeight() / 2f, x, v.getHeight() / 2f);
				break;
			}
			case "tab": {
				List<View> tabs = new ArrayList<>();
				// Tabs are found by class name suffix, among visible views only, in tree order,
				// which gives the left-to-right order of a tab row.
				collect(front(), v -> v.getClass().getName().endsWith("TabView"), tabs);
				// N counts from 1, so "tab 3" needs at least three tabs.
				if (tabs.size() < Integer.parseInt(w.get(1))) throw new AssertionError("the screen shows " + tabs.size() + " tab(s)");
				tabs.get(Integer.parseInt(w.get(1)) - 1).performClick();
				break;
			}
			case "date": {
				// reduce((a, b) -> b) keeps the last showing date dialog, which is the one on top.
				DatePickerDialog d = (DatePickerDialog) dialogs().stream().filter(x -> x instanceof DatePickerDialog).reduce((a, b) -> b)
						.orElseThrow(() -> new AssertionError("no date dialog is open"));
				String[] ymd = w.get(1).split("-");
				// DatePicker months count from 0, so month 3 in the script becomes 2 here.
				d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
				// The date is then confirmed with the positive button, as a person would confirm
				// it.
				d.getButton(Dialog.BUTTON_POSITIVE).performClick();
				break;
			}
			// Everything after the command is used, with one pair of surrounding quotes removed,
			// so a label with spaces is matched whole.
			case "tapdialog": tapDialog(line.substring(cmd.length()).trim().replaceAll("^\"|\"$", "")); break;
			case "back": {
				List<Dialog> open = dialogs();
				// Back closes the top dialog first; only with no dialog open does it reach the top
				// activity.
				if (!open.isEmpty()) open.get(open.size() - 1).onBackPressed();
				else top().get().onBackPressed();
				break;
			}
			// wait settles for the given seconds instead of the usual 1000 ms below: "wait 0.5"
			// gives 500 ms, which is five 100 ms slices.
			case "wait": settle((long) (Double.parseDouble(w.get(1)) * 1000)); return true;
			case "location": Phone.location(Double.parseDouble(w.get(1)), Double.parseDouble(w.get(2))); break;
			case "push": {
				String alert = null;
				Bundle extras = new Bundle();
				// Each word is key=value; words() has already joined quoted values, so alert="a b"
				// arrives as alert=a b.
				for (String kv : w.subList(1, w.size())) {
					int eq = kv.indexOf('=');
					String key = kv.substring(0, eq), value = kv.substring(eq + 1);
					if (key.equals("alert")) alert = value;
					else extras.putString(key, value);
				}
				// alert stays null when the step gives none; every other pair becomes a string
				// extra.
				PushManager.deliverPush(app, alert, extras);
				break;
			}
			case "notification": {
				List<StatusBarNotification> all = notifications();
				// Without N, the last active notification is used; N counts from 1 in the order
				// the notification manager's shadow returns them.
				int n = w.size() > 1 ? Integer.parseInt(w.get(1)) : all.size();
				// Sending the content intent acts like tapping the notification; any activity it
				// starts is picked up by follow() during the settle below.
				all.get(n - 1).getNotification().contentIntent.send();
				break;
			}
			case "online": Phone.online(w.get(1).equals("on")); break;
			// A screenshot returns false without settling, so no time passes and play() does not
			// reprint an unchanged screen.
			case "screenshot": screenshot(new File(w.get(1))); return false;
			default: throw new IllegalArgumentException("unknown step: " + line);
		}
		// Every other step gives the app one second of phone time to react before the screen is
		// printed.
		settle(1000);
		return true;
	}

	/** Splits on blanks; "double quoted" parts (also in key="a b") stay one word, without quotes. */
	private static List<String> words(String line) {
		List<String> w = new ArrayList<>();
		// Group 1 is the text before a quote and group 2 the quoted text: alert="a b" gives
		// "alert=" and "a b", so "alert=a b". A plain word leaves group 2 null, and the whole
		// match is taken.
		Matcher m = Pattern.compile("([^\\s\"]*)\"([^\"]*)\"|\\S+").matcher(line);
		while (m.find()) w.add(m.group(2) != null ? m.group(1) + m.group(2) : m.group());
		return w;
	}

	/**
	 * Walks from the view up through its parents to find what takes the tap. A non-clickable row
	 * of an AdapterView gets an item click at its position; otherwise the first clickable or
	 * click-listening view gets performClick(). A view with a touch listener stops the walk,
	 * because it handles raw touches that a performClick() on an ancestor would skip. In that
	 * case, or when nothing takes the tap, a real down and up are dispatched at the view's center.
	 */
	private void tap(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView && !c.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				c.performClick();
				return;
			}
			if (shadowOf(c).getOnTouchListener() != null) break;
		}
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/**
	 * "positive", "negative" and "neutral" pick the top dialog's AlertDialog button; any other
	 * word is matched case-insensitively against the visible texts in that dialog.
	 */
	private void tapDialog(String which) {
		List<Dialog> open = dialogs();
		if (open.isEmpty()) throw new AssertionError("no dialog is open");
		Dialog d = open.get(open.size() - 1);
		int button = which.equals("positive") ? Dialog.BUTTON_POSITIVE : which.equals("negative") ? Dialog.BUTTON_NEGATIVE
				: which.equals("neutral") ? Dialog.BUTTON_NEUTRAL : 0;
		if (button != 0) {
			View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(button) : null;
			// A button that exists but is not visible counts as absent, as it would for a person.
			if (b == null || !visible(b)) throw new AssertionError("the dialog shows no " + which + " button");
			b.performClick();
			return;
		}
		List<View> hits = new ArrayList<>();
		collect(d.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(which), hits);
		if (hits.isEmpty()) throw new AssertionError("the dialog shows no '" + which + "'");
		// A clickable match is preferred; otherwise the first match is used, and tap() climbs from
		// it to a parent that takes clicks.
		tap(hits.stream().filter(View::isClickable).findFirst().orElse(hits.get(0)));
	}

	/** A finger goes down at (x0, y0) of the view, moves to (x1, y1) over 300 ms and lifts, through the window. */
	private void drag(View v, float x0, float y0, float x1, float y1) {
		View root = v.getRootView();
		int[] at = new int[2];
		// Events go to the root view, so the view's position in the window is added to each
		// coordinate.
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// A tap, with the same start and end, sends only down and up; a drag sends ten moves, each
		// a tenth of the way further (move 5 is halfway).
		int moves = x0 == x1 && y0 == y1 ? 0 : 10;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
		for (int i = 1; i <= moves; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, at[0] + x0 + (x1 - x0) * i / moves, at[1] + y0 + (y1 - y0) * i / moves, 0));
		// The lift comes 20 ms after the last move: at 320 ms for a drag and at 20 ms for a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 30 + 20, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
	}

	/**
	 * Draws the top activity's window into a bitmap of its size, then each showing dialog, in show
	 * order, over a scrim colour drawn across everything beneath it, and writes the bitmap as PNG.
	 */
	private void screenshot(File file) throws Exception {
		View decor = top().get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			// Each dialog's window is centered in the bitmap by offsetting the canvas by half the
			// difference in sizes; save and restore undo the offset for the next dialog.
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		// Missing parent folders are created, so the script can name a new folder.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (screenshot " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ---- the phone: activities, services, background work, the clock ----

	private ActivityController<? extends Activity> top() {
		// An empty stack means every activity has finished; any step that needs a screen fails
		// here.
		if (stack.isEmpty()) throw new AssertionError("the app is closed");
		return stack.get(stack.size() - 1);
	}

	/**
	 * Models the activity stack for the flags the app uses, then builds and sets up the new
	 * activity. A stopped activity is restarted before it is reused.
	 */
	private void launch(Intent intent) throws Exception {
		// An intent without a component, for example a link meant for another app, is printed and
		// otherwise ignored.
		if (intent.getComponent() == null) {
			System.out.println("  (opens outside the app: " + intent + ")");
			return;
		}
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		int flags = intent.getFlags();
		// CLEAR_TASK takes effect only together with NEW_TASK, and then every activity on the
		// stack is closed from the top down.
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			while (!stack.isEmpty()) close(top());
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// CLEAR_TOP looks for the topmost activity of the same class and closes everything
			// above it. Unless SINGLE_TOP is also set, it closes that activity too, so a fresh one
			// is built in its place.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() != type) continue;
				while (stack.size() > i + 1) close(top());
				if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) close(top());
				break;
			}
		}
		// With SINGLE_TOP and the same class already on top and not finishing, no new activity is
		// built: a stopped one is restarted first, then it receives the intent through
		// onNewIntent.
		if (!stack.isEmpty() && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top().get().getClass() == type && !top().get().isFinishing()) {
			if (stopped.remove(top())) top().restart();
			top().newIntent(intent);
			return;
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : top();
		// The activity below is paused before the new one is created and stopped only after the
		// new one is set up, the same order Android uses.
		if (below != null && !stopped.contains(below)) below.pause();
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
		// Only the first activity on an empty stack reports itself as task root.
		shadowOf(next.get()).setIsTaskRoot(stack.isEmpty());
		stack.add(next);
		// setup() takes the new activity through create, start, postCreate, resume and visible.
		next.setup();
		if (below != null && stopped.add(below)) below.stop();
	}

	private void close(ActivityController<? extends Activity> c) {
		// A controller already stopped needs only destroy; any other goes through pause and stop
		// first. It is then removed from the stack.
		if (!stopped.remove(c)) c.pause().stop();
		c.destroy();
		stack.remove(c);
	}

	/** Starts what the app asked to start and ends what it finished; true if anything changed. */
	private boolean follow() throws Exception {
		boolean changed = false;
		Intent intent;
		// Drains every activity start the app requested, in order.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			launch(intent);
			changed = true;
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// A service is created only on its first start; later starts reuse the same instance
			// and only deliver another start command.
			if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			services.get(name).withIntent(intent).startCommand(0, 1);
			changed = true;
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			// A stop request counts as a change even for a service that was never started here.
			if (services.containsKey(intent.getComponent().getClassName())) services.remove(intent.getComponent().getClassName()).destroy();
			changed = true;
		}
		for (String name : new ArrayList<>(services.keySet())) {
			// A service that called stopSelf is noticed on the next pass and destroyed.
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		// Iterates over a copy, because close() removes from the stack.
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing()) {
				close(c);
				changed = true;
			}
		}
		// A stopped activity on top means the ones above it have just closed, for example after
		// back; it is restarted and resumed as the new foreground.
		if (!stack.isEmpty() && stopped.remove(top())) {
			top().restart().resume();
			changed = true;
		}
		return changed;
	}

	/** Lets ms of phone time pass in steps, each followed by quiet(). */
	private void settle(long ms) throws Exception {
		quiet();
		// For ms = 1000, ten 100 ms slices each end with quiet(); for ms = 0, no slice runs.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet();
		}
		// One frame more draws what the last work changed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		quiet();
	}

	/** Runs the main looper while the background work goes on, as a phone does, until both are quiet (30 s at most). */
	private void quiet() throws Exception {
		// A 30-second wall-clock limit lets an app that never goes quiet print a note, so the
		// script goes on.
		long end = System.currentTimeMillis() + 30000;
		boolean switching = false;
		// calm counts consecutive rounds in which nothing was done and the looper stayed idle. Two
		// are needed because follow() can post work that only appears on the next round.
		for (int calm = 0; calm < 2; ) {
			var main = shadowOf(Looper.getMainLooper());
			main.idle();
			boolean busy = true;
			if (heldByFrame()) {
				// A frame the phone would draw within 16 ms holds back due work: it comes now.
				main.idleFor(Duration.ofMillis(17));
			} else if (!switching && (shadowOf(app).peekNextStartedActivity() != null || stack.stream().anyMatch(c -> c.get().isFinishing()))) {
				// The system takes some frames to switch activities; what the app posted meanwhile runs first.
				main.idleFor(Duration.ofMillis(50));
				// switching sends the next round to follow() even if the start request is still
				// pending, so each activity switch waits 50 ms only once.
				switching = true;
			} else {
				switching = false;
				// The non-short-circuit | makes sure Phone.busy() is asked even when follow()
				// already changed something.
				busy = follow() | Phone.busy();
			}
			// Any busy round, or a looper with work left, resets the count to zero.
			calm = busy || !main.isIdle() ? 0 : calm + 1;
			// A short wall-clock sleep gives background threads time to run before the next round.
			if (busy) Thread.sleep(2);
			if (System.currentTimeMillis() > end) {
				System.out.println("  (the app keeps busy)");
				return;
			}
		}
	}

	/** True when a sync barrier (a frame to draw) stands before messages that are due. */
	private static boolean heldByFrame() throws ReflectiveOperationException {
		// Reads MessageQueue's private list head and each message's next link by reflection.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		// The walk holds the queue's lock, which MessageQueue itself holds while changing the
		// list.
		synchronized (queue) {
			Message m = (Message) head.get(queue);
			// A message with no target is a sync barrier; if the head is absent or has a target,
			// nothing is held back.
			if (m == null || m.getTarget() != null) return false;
			for (m = (Message) next.get(m); m != null; m = (Message) next.get(m))
				if (m.getTarget() != null && !m.isAsynchronous() && m.getWhen() <= SystemClock.uptimeMillis()) return true;
		}
		return false;
	}

	// ---- what the screen shows ----

	private List<Dialog> dialogs() {
		// ShadowDialog keeps every dialog ever shown; only those still showing are kept, in show
		// order, so the last one is on top.
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList());
	}

	/** The window a person touches: the dialog on top, else the activity's. */
	private View front() {
		List<Dialog> open = dialogs();
		return open.isEmpty() ? top().get().getWindow().getDecorView() : open.get(open.size() - 1).getWindow().getDecorView();
	}

	/** The n-th view with that id on screen; else the n-th one below the fold (shown, but scrolled out of sight). */
	private View view(String id, int n) {
		// The first pass counts only views at least partly on screen. Only when it finds fewer
		// than n does a second pass count every shown view, including views scrolled out of sight.
		List<View> hits = new ArrayList<>();
		collect(front(), v -> id.equals(idName(v)), hits);
		if (hits.size() < n) {
			List<View> all = new ArrayList<>();
			collect(front(), v -> id.equals(idName(v)), all, View::isShown);
			if (all.size() >= n) return all.get(n - 1);
			// The error reports how many matching views are on screen.
			throw new AssertionError("the screen shows " + hits.size() + " view(s) '" + id + "'");
		}
		return hits.get(n - 1);
	}

	/** Scrolls the view into sight, as a finger would before touching it. */
	private View inSight(View v) {
		if (!visible(v)) {
			// Asks the parents, such as a scroll view, to bring the whole view onto the screen at
			// once. A 20 ms idle then lets the new layout draw.
			v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return v;
	}

	private static void collect(View v, Predicate<View> match, List<View> hits) {
		collect(v, match, hits, Start::visible);
	}

	/**
	 * A view that fails seen is skipped with its whole subtree, so children of a hidden parent are
	 * never matched.
	 */
	private static void collect(View v, Predicate<View> match, List<View> hits, Predicate<View> seen) {
		if (!seen.test(v)) return;
		if (match.test(v)) hits.add(v);
		// A DatePicker's inner views are neither searched nor printed; show() prints its chosen
		// date instead.
		if (v instanceof ViewGroup && !(v instanceof DatePicker))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, hits, seen);
	}

	private static boolean visible(View v) {
		// getGlobalVisibleRect returns false when no part of the view is on screen, for example
		// when it is scrolled out of a scroll view.
		return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// An id with no resource entry prints as "#" followed by its hex value, and a script
			// can name it the same way.
			return "#" + Integer.toHexString(v.getId());
		}
	}

	private void show() {
		// Phone time since launch in seconds: 2500 ms prints "(at 2.5 s)".
		String at = "  (at " + (SystemClock.uptimeMillis() - startTime) / 1000.0 + " s)";
		if (stack.isEmpty()) {
			System.out.println("(the app is closed)" + at);
			return;
		}
		System.out.println("[" + top().get().getClass().getSimpleName() + "]" + at);
		// The activity's texts come first, then each showing dialog with a deeper indent.
		texts(top().get().getWindow().getDecorView(), "  ");
		for (Dialog d : dialogs()) {
			System.out.println("  dialog " + d.getClass().getSimpleName() + ":");
			if (d instanceof DatePickerDialog) {
				DatePicker p = ((DatePickerDialog) d).getDatePicker();
				System.out.println("    date: " + p.getYear() + "-" + (p.getMonth() + 1) + "-" + p.getDayOfMonth());
			}
			texts(d.getWindow().getDecorView(), "    ");
		}
		// The toast object is compared, not its text, so the same text shown again as a new toast
		// still prints.
		if (ShadowToast.getLatestToast() != lastToast) System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		lastToast = ShadowToast.getLatestToast();
		for (StatusBarNotification n : notifications()) {
			// add returns false for a notification object printed before, which is then skipped.
			if (!seenNotifications.add(n.getNotification())) continue;
			var x = n.getNotification().extras;
			System.out.println("  notification: \"" + x.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + x.getCharSequence(Notification.EXTRA_TEXT) + "\"");
		}
	}

	private void texts(View root, String indent) {
		// Visible views are collected in tree order, parents before their children.
		List<View> all = new ArrayList<>();
		collect(root, v -> true, all);
		for (View v : all) {
			String id = idName(v);
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				String text = t.getText().toString().replace("\n", " / ");
				// An empty plain text without an id is skipped; an empty EditText is always
				// printed, so the field shows.
				if (text.isEmpty() && !(v instanceof EditText) && id == null) continue;
				// Checkboxes, switches and other CompoundButtons get [x] or [ ] before their text.
				String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
				String hint = v instanceof EditText && t.getHint() != null ? " (hint \"" + t.getHint() + "\")" : "";
				// Edit fields appear in square brackets and other texts in quotes; a view without
				// an id is labelled "-".
				System.out.println(indent + (id == null ? "-" : id) + ": " + mark + (v instanceof EditText ? "[" + text + "]" : "\"" + text + "\"") + hint);
			} else if (id != null && v instanceof SeekBar) {
				System.out.println(indent + id + " (slider " + ((SeekBar) v).getProgress() + " of " + ((SeekBar) v).getMax() + ")");
			} else if (id != null && (v.isClickable() || shadowOf(v).getOnTouchListener() != null)) {
				System.out.println(indent + id + " (tap)");
			} else if (id != null && v instanceof ImageView) {
				System.out.println(indent + id + " (image)");
			}
		}
	}

	private List<StatusBarNotification> notifications() {
		// The notifications currently active in the notification manager's shadow.
		return List.of(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications());
	}
}
