/*
 * Exercises anna's Home screen in her first session through the MetInMilan rule. The first test
 * reads the location fix back from the local database, then checks the storage flags and counters
 * Home sets, the location service it starts and the content of its three tabs. The others check
 * the dialog shown when every location provider is off. They also check how the sliding menu, the
 * filters and sorting panels and the tab icons respond to the action bar and back, including that
 * back only finishes Home once nothing is open.
 */
package me.tangle.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Window;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.LocationDAO;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.models.LocationModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** anna's Home in her first session after login, its menu and action bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	private final AppStorage storage = TangleApplication.getStorage();

	/**
	 * Ben's like makes num_who_likes_you 1 and puts ben on the first card, while the liked and
	 * matched tabs stay on their empty views.
	 */
	@Test
	public void firstSessionStoresTheFixAndLoadsEveryTab() throws Exception {
		milan.benLikesAnna();
		HomeActivity home = milan.home();

		// The first stored fix must be the Milan latitude 45.4642; the database is closed right
		// after the read to balance openDatabase.
		LocationModel fix = new LocationDAO(DatabaseManager.getInstance().openDatabase(), home).getAllUserLocations().get(0);
		DatabaseManager.getInstance().closeDatabase();
		assertEquals(45.4642, fix.getLatitude(), 1e-6);
		assertFalse(storage.getBoolean(HomeActivity.IS_FIRST_TIME));
		assertFalse(storage.getBoolean(HomeActivity.SEND_LOCATION_FIRST_ACCESS));
		assertEquals(1, storage.getInt("num_who_likes_you"));
		// Home must have started the WhereTheMagicHappen service.
		assertEquals(WhereTheMagicHappen.class.getName(), shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(MetInMilan.cardName(home).startsWith("Ben, "));
		assertTrue(home.getPeopleLikedFragment().getView().findViewById(R.id.no_people_liked).isShown());
		assertTrue(home.getPeopleMatchedFragment().getView().findViewById(R.id.no_tangled_people).isShown());
	}

	@Test
	public void locationOffAsksToTurnItOn() throws Exception {
		LocationManager lm = (LocationManager) TangleApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off before Home opens, so the dialog is already up once it has
		// opened.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		HomeActivity home = milan.phone.open(HomeActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.location_disabled_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		milan.phone.settle();
		// The positive button leads to the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void menuFiltersAndSortingOpenFromTheActionBarAndCloseOnBack() throws Exception {
		HomeActivity home = milan.home();
		HomeActionBarManager bar = home.getActionBarManager();

		// Selecting android.R.id.home through the options panel is the action bar's home button;
		// it must open the sliding menu.
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		milan.phone.settle();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.onBackPressed();
		milan.phone.settle();
		assertFalse(home.getSlidingMenu().isMenuShowing());

		home.findViewById(R.id.actionbar_home_filters).performClick();
		milan.phone.settle();
		assertTrue(bar.filtersOpen);
		home.onBackPressed();
		milan.phone.settle();
		assertFalse(bar.filtersOpen);
		// Closing the filters leaves no fragment in the content container.
		assertEquals(null, home.getSupportFragmentManager().findFragmentById(android.R.id.content));

		home.getSupportActionBar().setSelectedNavigationItem(HomeActivity.PEOPLE_LIKED_FRAGMENT);
		milan.phone.settle();
		assertEquals(HomeActivity.PEOPLE_LIKED_FRAGMENT, home.getPageSelected());
		// The selected tab shows its own icon, while tab 0 switches to its transparent icon.
		assertEquals(R.drawable.ic_tab2_24, shadowOf(home.getSupportActionBar().getSelectedTab().getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_tab1_transparent_24, shadowOf(home.getSupportActionBar().getTabAt(0).getIcon()).getCreatedFromResId());
		home.findViewById(R.id.actionbar_home_sorting).performClick();
		milan.phone.settle();
		assertTrue(bar.sortingOpen);
		home.onBackPressed();
		// Sorting closes at once on back, before any settle, and this back does not finish Home.
		assertFalse(bar.sortingOpen);
		assertFalse(home.isFinishing());
		milan.phone.settle();
		home.onBackPressed();
		// With nothing left open, back finishes Home.
		assertTrue(home.isFinishing());
	}
}
