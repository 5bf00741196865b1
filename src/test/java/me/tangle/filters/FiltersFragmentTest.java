/*
 * Drives the home screen's filters panel over the MetInMilan rule. Choosing a place and a time
 * stores both in AppStorage, closes the panel, shows the applied-filters bar and narrows the
 * cards; the reset button removes both keys and hides the bar. The first opening shows a dialog
 * under the FILTERS_DIALOG tag, and its button records DIALOG_SHOWED. The second test stores that
 * flag first, so no dialog gets in the way.
 */
package me.tangle.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anna time-travels her cards to the people she walked past in Milan today, then resets. */
@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	/**
	 * The same storage the app writes to, so the assertions read what the fragment saved.
	 */
	private final AppStorage storage = TangleApplication.getStorage();

	/**
	 * Clicks the action bar's filters button and settles pending work before returning the
	 * fragment's root view, so callers get the view after it has opened.
	 */
	private View open(HomeActivity home) throws Exception {
		home.findViewById(R.id.actionbar_home_filters).performClick();
		milan.phone.settle();
		return home.getActionBarManager().filtersFragment.getView();
	}

	@Test
	public void cityAndTimeFromTheCardsReplyFilterTheCardsUntilReset() throws Exception {
		HomeActivity home = milan.home();
		View filters = open(home);
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(FiltersFragment.FILTERS_DIALOG)).getDialog()
				.findViewById(R.id.dialog_filters_button).performClick();
		// Pressing the dialog's button is what stores DIALOG_SHOWED under the dialog's own tag
		// key.
		assertEquals(FiltersFragment.DIALOG_SHOWED, storage.getInt(FiltersFragment.FILTERS_DIALOG));
		TextView milanButton = (TextView) filters.findViewById(R.id.filters_place_selection_odd);
		assertEquals("Milan", milanButton.getText().toString());

		// Picking the place activates the first time option and leaves the other option off.
		milanButton.performClick();
		assertTrue(filters.findViewById(R.id.filters_time_selection1).isActivated());
		assertFalse(filters.findViewById(R.id.filters_time_selection_odd).isActivated());
		filters.findViewById(R.id.filters_time_selection1).performClick();
		milan.phone.settle();
		assertFalse(home.getActionBarManager().filtersOpen);
		// The place is stored as its id, 3 for Milan in the cards' reply, alongside the time
		// constant for today.
		assertEquals("3", storage.getString(FiltersFragment.FILTER_PLACE_ID_KEY));
		assertEquals(FiltersFragment.FILTER_TIME_TODAY, storage.getString(FiltersFragment.FILTER_TIME_KEY));
		assertTrue(MetInMilan.shown(home, R.id.cards_bar_filters_applied));
		assertTrue(((TextView) home.findViewById(R.id.cards_bar_filters_applied_body)).getText().toString().endsWith("Milan"));
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));

		filters = open(home);
		filters.findViewById(R.id.filters_button).performClick();
		milan.phone.settle();
		// Reset deletes both keys, so the reads return null rather than a default.
		assertNull(storage.getString(FiltersFragment.FILTER_PLACE_KEY));
		assertNull(storage.getString(FiltersFragment.FILTER_TIME_KEY));
		assertFalse(MetInMilan.shown(home, R.id.cards_bar_filters_applied));
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));
	}

	@Test
	public void aFilterRestoredAfterARestartKeepsItsCity() throws Exception {
		storage.storeInt(FiltersFragment.FILTERS_DIALOG, FiltersFragment.DIALOG_SHOWED);
		HomeActivity home = milan.home();
		View filters = open(home);
		filters.findViewById(R.id.filters_place_selection_odd).performClick();
		filters.findViewById(R.id.filters_time_selection1).performClick();
		milan.phone.settle();
		// A new process starts without the selection kept in memory.
		FiltersFragment.filterPlaceId = null;
		open(home).findViewById(R.id.filters_time_selection1).performClick();
		milan.phone.settle();
		assertEquals("3", storage.getString(FiltersFragment.FILTER_PLACE_ID_KEY));
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));
	}
}
