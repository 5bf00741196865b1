/*
 * Robolectric tests of the cards tab, each starting from the MetInMilan rule: two users are signed
 * in at the local backend a few metres apart in Milan, and the app is signed in as the first. Each
 * test opens Home through the rule and acts on the front card by button, swipe, confirmation
 * dialog or distance slider. It then settles the phone and checks the backend's cards and likes,
 * the stored flags, and which views of the tab are shown. view looks up a view in the cards
 * fragment, and confirm taps a button in a dialog fragment found by its tag, then settles.
 */
package me.tangle.tabs.cards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.DateTimeUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the cards tab of anna, who walked past ben in Milan. */
@RunWith(RobolectricTestRunner.class)
public class CardsFragmentTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	private final AppStorage storage = TangleApplication.getStorage();

	/** A view of the cards tab. */
	private static View view(HomeActivity home, int id) {
		return home.getCardsFragment().getView().findViewById(id);
	}

	private void confirm(HomeActivity home, String dialog, int button) throws Exception {
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(dialog)).getDialog().findViewById(button).performClick();
		milan.phone.settle();
	}

	@Test
	public void likeByButtonAsksFirstThenSendsItAndListsBen() throws Exception {
		HomeActivity home = milan.home();
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));
		// Before the like there is one city with one person seen.
		assertEquals(1, home.getCities().get(0).getTotalPeopleSeen());

		view(home, R.id.card_button_like).performClick();
		milan.phone.settle();
		// button2 of the swipe-right dialog confirms the like, which is why the like then appears
		// on the backend.
		confirm(home, CardsFragment.SWIPE_RIGHT_DIALOG, R.id.dialog_swipe_right_button2);

		assertEquals(milan.benId, milan.annaGets("likes", "likes").getJSONObject(0).getString("user_id"));
		assertEquals(1, home.getPeopleLikedFragment().getAdapter().getCount());
		assertEquals(CardsFragment.SWIPE_RIGHT, storage.getInt(CardsFragment.USER_SWIPED));
		// Milan's only person is gone from the time-travel counts.
		assertTrue(home.getCities().isEmpty());
		assertTrue(MetInMilan.shown(home, R.id.no_new_people));
		assertFalse(MetInMilan.shown(home, R.id.card_first));
	}

	@Test
	public void aLikeByButtonTakenBackTurnsTheCardBackFromWhereItStopped() throws Exception {
		HomeActivity home = milan.home();
		View card = view(home, R.id.card_first);
		view(home, R.id.card_button_like).performClick();
		// The card flies out 250 ms after the tap; the dialog opens 200 ms later.
		milan.phone.settle(300);
		Animation out = card.getAnimation();
		milan.phone.settle();
		// button1 declines the like, so the card animates back in.
		confirm(home, CardsFragment.SWIPE_RIGHT_DIALOG, R.id.dialog_swipe_right_button1);
		Animation back = card.getAnimation();
		float[] stopped = new float[9], started = new float[9];
		// Both animations are initialised to the card size with a start time of 0. This makes the
		// out animation at 1000 ms give its final matrix, and the back animation at 0 give its
		// first. The two 3x3 matrices must then agree within 0.5 per entry.
		for (Animation a : new Animation[] { out, back }) {
			a.initialize(card.getWidth(), card.getHeight(), card.getWidth(), card.getHeight());
			a.setStartTime(0);
		}
		Transformation t = new Transformation();
		out.getTransformation(1000, t);
		t.getMatrix().getValues(stopped);
		back.getTransformation(0, t);
		t.getMatrix().getValues(started);
		assertArrayEquals(stopped, started, 0.5f);
	}

	@Test
	public void passBySwipeAsksFirstThenSendsIt() throws Exception {
		HomeActivity home = milan.home();
		View card = view(home, R.id.card_first);
		float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The swipe is ten moves 30 ms apart, each 7% of the card width further left, then a
		// release at 70% left after 330 ms. For example, a width of 400 px gives steps of 28 px
		// and a release 280 px left of centre.
		for (int i = 1; i <= 10; i++)
			card.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - i * card.getWidth() * 0.07f, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x - card.getWidth() * 0.7f, y, 0));
		milan.phone.settle();
		// button2 of the swipe-left dialog confirms the pass.
		confirm(home, CardsFragment.SWIPE_LEFT_DIALOG, R.id.dialog_swipe_left_button2);

		assertEquals(CardsFragment.SWIPE_LEFT, storage.getInt(CardsFragment.USER_SWIPED));
		// Neither cards nor likes hold ben afterwards: the pass removes his card without creating
		// a like.
		assertEquals(0, milan.annaGets("cards", "cards").length());
		assertEquals(0, milan.annaGets("likes", "likes").length());
		assertTrue(MetInMilan.shown(home, R.id.no_new_people));
	}

	@Test
	public void likeWithoutCitiesStillSendsTheLike() throws Exception {
		// Storing SWIPE_BOTH before Home opens makes the like button send at once, with no
		// confirmation dialog to answer.
		storage.storeInt(CardsFragment.USER_SWIPED, CardsFragment.SWIPE_BOTH);
		HomeActivity home = milan.home();
		// The cities are cleared after the first load, so the like path has to work without any
		// counts.
		home.setCities(null);
		view(home, R.id.card_button_like).performClick();
		milan.phone.settle();
		assertEquals(milan.benId, milan.annaGets("likes", "likes").getJSONObject(0).getString("user_id"));
		assertTrue(MetInMilan.shown(home, R.id.no_new_people));
	}

	@Test
	public void serverDownShowsTheErrorAndRetryLoadsTheCards() throws Exception {
		// Nothing is expected to listen on port 1 of localhost, so the first load fails and the
		// error view shows.
		RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:1/";
		HomeActivity home = milan.home();
		assertTrue(MetInMilan.shown(home, R.id.feedback_error_occurred));
		// The URL is pointed back at the rule's server before retrying, so the retry loads ben's
		// card.
		RESTApiConstant.PRODUCTION_SERVER_URL = milan.phone.server.getBaseUrl();
		view(home, R.id.error_occurred_button).performClick();
		milan.phone.settle();
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));
	}

	@Test
	public void invisibleAnnaTurnsDiscoveryOnThenWidensTheDistanceToBen() throws Exception {
		// Ben starts over and walks past 5 km away.
		milan.call("DELETE", "v1/users/" + milan.benId + "?access_token=" + milan.benToken, milan.benToken);
		// Deleting ben and posting his info again gives him a new user id, which is used for his
		// new fix.
		String ben = milan.call("POST", "v1/facebook/users/100002/info/", milan.benToken).getJSONObject("data").getJSONObject("user").getString("user_id");
		// 45.5092 is 0.045 degrees of latitude north of her 45.4642. At about 111 km per degree
		// that is roughly 5 km, beyond her stored 1000 m.
		JSONObject fix = new JSONObject().put("lat", 45.5092).put("lng", 9.19).put("accuracy", 10)
				.put("datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis()));
		milan.call("POST", "v1/users/" + ben + "/locations", milan.benToken, "locations", new JSONArray().put(fix));
		// With discoverable false, Home shows the discovery prompt instead of cards.
		storage.storeBoolean("discoverable", false);

		HomeActivity home = milan.home();
		assertTrue(MetInMilan.shown(home, R.id.discovery_mode));
		view(home, R.id.button_discovery_on).performClick();
		milan.phone.settle();
		// Turning discovery on starts WhereTheMagicHappen. It is read here as the next service
		// that Robolectric recorded as started.
		assertEquals(WhereTheMagicHappen.class.getName(), shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(storage.getBoolean("discoverable"));
		assertTrue(MetInMilan.shown(home, R.id.distance_range));

		SeekBar slider = (SeekBar) view(home, R.id.distance_slider);
		slider.setProgress(10);
		// setProgress alone does not end a drag, so the stop-tracking callback is called by hand.
		// With progress 10 the stored distance becomes 6000 m, wide enough for ben at about 5 km.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		milan.phone.settle();
		assertEquals(6000, storage.getInt("max_distance"));
		assertEquals(1, milan.annaGets("cards", "cards").length());
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));
	}

	@Test
	public void passingHalfTheFirstPageFetchesTheNextOne() throws Exception {
		// 26 more men walk past anna: with ben, two pages of cards.
		File accounts = Files.createTempDirectory("accounts").toFile();
		// The account files for these men go into an empty temporary directory named by this
		// property. The property is cleared once they are signed in.
		System.setProperty("facebook.accounts", accounts.getPath());
		JSONArray fix = new JSONArray().put(new JSONObject().put("lat", 45.4642).put("lng", 9.19).put("accuracy", 10)
				.put("datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis())));
		// i runs from 10 to 35, giving 26 men with Facebook ids 200010 to 200035, each with one
		// fix at her spot. With ben that makes 27 cards.
		for (int i = 10; i < 36; i++) {
			String fb = "2000" + i, token = "fb-" + fb + "-c";
			Files.write(new File(accounts, fb + ".json").toPath(), ("{\"uid\":\"" + fb + "\",\"first_name\":\"M" + i
					+ "\",\"sex\":\"male\",\"birthday\":\"Jan 1, 1990\"}").getBytes());
			String id = milan.call("POST", "v1/facebook/users/" + fb + "/info/", token).getJSONObject("data").getJSONObject("user").getString("user_id");
			milan.call("POST", "v1/users/" + id + "/locations", token, "locations", fix);
		}
		System.clearProperty("facebook.accounts");
		storage.storeInt(CardsFragment.USER_SWIPED, CardsFragment.SWIPE_BOTH);
		HomeActivity home = milan.home();
		// The stored paging link carries an after= cursor, so the first load did not return all 27
		// cards.
		assertTrue(storage.getString(GetCardsTask.PAGING_CARDS).contains("after="));

		// The loop hides all 27 cards and checks before each hide that a front card is showing.
		// Cards past the first page therefore exist only if the next page was fetched during the
		// loop.
		for (int i = 0; i < 27; i++) {
			assertTrue(MetInMilan.shown(home, R.id.card_first));
			view(home, R.id.card_button_hide).performClick();
			milan.phone.settle();
		}
		assertEquals(0, milan.annaGets("cards", "cards").length());
		assertTrue(MetInMilan.shown(home, R.id.no_new_people));
	}
}
