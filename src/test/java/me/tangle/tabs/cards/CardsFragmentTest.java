package me.tangle.tabs.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.MetInMilan;
import me.tangle.utility.DateTimeUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J7, J8, J18: the cards tab of anna, who walked past ben in Milan. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardsFragmentTest {

	private MetInMilan milan;
	private AppStorage storage;

	@Before
	public void setUp() throws Exception {
		// Frames come only as the clock goes on, so the endless loading animation cannot hold the looper.
		ShadowChoreographer.setPaused(true);
		milan = new MetInMilan();
		storage = TangleApplication.getStorage();
	}

	@After
	public void tearDown() {
		milan.server.stop();
	}

	/** Anna's Home at Milan after its first-session loading (location on). */
	public static HomeActivity home() throws Exception {
		LocationManager lm = (LocationManager) TangleApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.4642);
		fix.setLongitude(9.1900);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The app's tasks run on the pool, counted from the moment they are handed over.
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
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		return home;
	}

	private static final AtomicInteger running = new AtomicInteger();

	/** Waits for the app's tasks while 1.5 s of phone time passes. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			for (int wait = 0; running.get() > 0 && wait < 2000; wait++)
				Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A view of the cards tab. */
	public static View view(HomeActivity home, int id) {
		return home.getCardsFragment().getView().findViewById(id);
	}

	public static boolean shown(HomeActivity home, int id) {
		return view(home, id).isShown();
	}

	/** The name on the front card (the second card comes first in the layout). */
	public static String name(HomeActivity home) {
		return ((TextView) view(home, R.id.card_first).findViewById(R.id.card_name)).getText().toString();
	}

	private JSONArray annaGets(String what, String key) throws Exception {
		return milan.call("GET", "v1/users/" + milan.annaId + "/" + what, milan.annaToken).getJSONObject("data").getJSONArray(key);
	}

	private void confirm(HomeActivity home, String dialog, int button) throws Exception {
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(dialog)).getDialog().findViewById(button).performClick();
		settle();
	}

	@Test
	public void likeByButtonAsksFirstThenSendsItAndListsBen() throws Exception {
		HomeActivity home = home();
		assertTrue(name(home).startsWith("Ben, "));
		assertEquals(1, home.getCities().get(0).getTotalPeopleSeen());

		view(home, R.id.card_button_like).performClick();
		settle();
		confirm(home, CardsFragment.SWIPE_RIGHT_DIALOG, R.id.dialog_swipe_right_button2);

		assertEquals(milan.benId, annaGets("likes", "likes").getJSONObject(0).getString("user_id"));
		assertEquals(1, home.getPeopleLikedFragment().getAdapter().getCount());
		assertEquals(CardsFragment.SWIPE_RIGHT, storage.getInt(CardsFragment.USER_SWIPED));
		// Milan's only person is gone from the time-travel counts.
		assertTrue(home.getCities().isEmpty());
		assertTrue(shown(home, R.id.no_new_people));
		assertFalse(shown(home, R.id.card_first));
	}

	@Test
	public void passBySwipeAsksFirstThenSendsIt() throws Exception {
		HomeActivity home = home();
		View card = view(home, R.id.card_first);
		float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			card.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - i * card.getWidth() * 0.07f, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x - card.getWidth() * 0.7f, y, 0));
		settle();
		confirm(home, CardsFragment.SWIPE_LEFT_DIALOG, R.id.dialog_swipe_left_button2);

		assertEquals(CardsFragment.SWIPE_LEFT, storage.getInt(CardsFragment.USER_SWIPED));
		assertEquals(0, annaGets("cards", "cards").length());
		assertEquals(0, annaGets("likes", "likes").length());
		assertTrue(shown(home, R.id.no_new_people));
	}

	@Test
	public void likeWithoutCitiesStillSendsTheLike() throws Exception {
		storage.storeInt(CardsFragment.USER_SWIPED, CardsFragment.SWIPE_BOTH);
		HomeActivity home = home();
		home.setCities(null);
		view(home, R.id.card_button_like).performClick();
		settle();
		assertEquals(milan.benId, annaGets("likes", "likes").getJSONObject(0).getString("user_id"));
		assertTrue(shown(home, R.id.no_new_people));
	}

	@Test
	public void serverDownShowsTheErrorAndRetryLoadsTheCards() throws Exception {
		RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:1/";
		HomeActivity home = home();
		assertTrue(shown(home, R.id.feedback_error_occurred));
		RESTApiConstant.PRODUCTION_SERVER_URL = milan.server.getBaseUrl();
		view(home, R.id.error_occurred_button).performClick();
		settle();
		assertTrue(name(home).startsWith("Ben, "));
	}

	@Test
	public void invisibleAnnaTurnsDiscoveryOnThenWidensTheDistanceToBen() throws Exception {
		// Ben starts over and walks past 5 km away.
		milan.call("DELETE", "v1/users/" + milan.benId + "?access_token=" + milan.benToken, milan.benToken);
		String ben = milan.call("POST", "v1/facebook/users/100002/info/", milan.benToken).getJSONObject("data").getJSONObject("user").getString("user_id");
		JSONObject fix = new JSONObject().put("lat", 45.5092).put("lng", 9.19).put("accuracy", 10)
				.put("datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis()));
		milan.call("POST", "v1/users/" + ben + "/locations", milan.benToken, "locations", new JSONArray().put(fix));
		storage.storeBoolean("discoverable", false);

		HomeActivity home = home();
		assertTrue(shown(home, R.id.discovery_mode));
		view(home, R.id.button_discovery_on).performClick();
		settle();
		assertEquals(WhereTheMagicHappen.class.getName(), shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(storage.getBoolean("discoverable"));
		assertTrue(shown(home, R.id.distance_range));

		SeekBar slider = (SeekBar) view(home, R.id.distance_slider);
		slider.setProgress(10);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		settle();
		assertEquals(6000, storage.getInt("max_distance"));
		assertEquals(1, annaGets("cards", "cards").length());
		assertTrue(name(home).startsWith("Ben, "));
	}

	@Test
	public void passingHalfTheFirstPageFetchesTheNextOne() throws Exception {
		// 26 more men walk past anna: with ben, two pages of cards.
		File accounts = Files.createTempDirectory("accounts").toFile();
		System.setProperty("facebook.accounts", accounts.getPath());
		JSONArray fix = new JSONArray().put(new JSONObject().put("lat", 45.4642).put("lng", 9.19).put("accuracy", 10)
				.put("datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis())));
		for (int i = 10; i < 36; i++) {
			String fb = "2000" + i, token = "fb-" + fb + "-c";
			Files.write(new File(accounts, fb + ".json").toPath(), ("{\"uid\":\"" + fb + "\",\"first_name\":\"M" + i
					+ "\",\"sex\":\"male\",\"birthday\":\"Jan 1, 1990\"}").getBytes());
			String id = milan.call("POST", "v1/facebook/users/" + fb + "/info/", token).getJSONObject("data").getJSONObject("user").getString("user_id");
			milan.call("POST", "v1/users/" + id + "/locations", token, "locations", fix);
		}
		System.clearProperty("facebook.accounts");
		storage.storeInt(CardsFragment.USER_SWIPED, CardsFragment.SWIPE_BOTH);
		HomeActivity home = home();
		assertTrue(storage.getString(GetCardsTask.PAGING_CARDS).contains("after="));

		for (int i = 0; i < 27; i++) {
			assertTrue(shown(home, R.id.card_first));
			view(home, R.id.card_button_hide).performClick();
			settle();
		}
		assertEquals(0, annaGets("cards", "cards").length());
		assertTrue(shown(home, R.id.no_new_people));
	}
}
