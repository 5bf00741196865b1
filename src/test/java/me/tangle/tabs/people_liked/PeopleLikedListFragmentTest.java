/*
 * Robolectric tests of the liked-people list tab, on the MetInMilan rule. Likes are made directly
 * on the backend with annaLikes at a chosen number of minutes ago. Home then opens and the pager
 * moves to the list, whose rows are read through row. The tests cover the two sort orders,
 * pull-to-refresh, a next page retried after the phone comes back on line, and the label on the
 * sorting bar.
 */
package me.tangle.tabs.people_liked;

import static me.tangle.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.List;

import me.tangle.MetInMilan;
import me.tangle.Phone;
import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.filters.SortingFragment;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.HandlerUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleLikedListFragmentTest {

	@Rule
	public final MetInMilan world = new MetInMilan();

	private static String row(PeopleLikedListFragment liked, int n, int id) {
		// Child 0 of the list view is skipped, so row n means child n + 1.
		return text(liked.getPtrListView().getRefreshableView().getChildAt(n + 1), id);
	}

	@Test
	public void likedPeopleSortByLikeTimeOrByLastTimeSeen() throws Exception {
		// Carl never crossed her path: he was last "seen" when she liked him, after ben.
		String carlId = world.signIn("100003", "fb-100003-c3");
		// Ben is liked 120 minutes ago and carl 60 minutes ago, so by like time carl, the newer,
		// comes first.
		world.annaLikes(world.benId, 120);
		world.annaLikes(carlId, 60);
		TangleApplication.getStorage().storeInt(SortingFragment.SORTING_DIALOG, SortingFragment.DIALOG_SHOWED);
		HomeActivity home = world.home();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		world.phone.settle(500);
		PeopleLikedListFragment liked = home.getPeopleLikedFragment();
		assertEquals("Carl", row(liked, 0, R.id.person_liked_item_info_name));
		assertEquals("Ben", row(liked, 1, R.id.person_liked_item_info_name));
		assertTrue(row(liked, 1, R.id.person_liked_item_info_order_time).startsWith("You liked him"));

		home.findViewById(R.id.actionbar_home_sorting).performClick();
		world.phone.settle(500);
		// The second option sorts by last seen. Ben, walked past at setup, now comes before carl,
		// who was last seen 60 minutes ago.
		home.findViewById(R.id.sorting_order_selection2).performClick();
		world.phone.settle(1500);
		assertEquals(2, liked.getAdapter().getCount());
		assertEquals("Ben", row(liked, 0, R.id.person_liked_item_info_name));
		assertTrue(row(liked, 0, R.id.person_liked_item_info_order_time).startsWith("You walked past him"));
		assertEquals("Carl", row(liked, 1, R.id.person_liked_item_info_name));
		assertEquals("Sorted by: Last seen", text(home, R.id.people_liked_bar_filters_applied_sorting));
	}

	@Test
	public void theEmptyListRefreshesToANewLikeAndScrollsToTheNextPage() throws Exception {
		HomeActivity home = world.home();
		PeopleLikedListFragment liked = home.getPeopleLikedFragment();
		assertEquals(0, liked.getAdapter().getCount());
		assertTrue(home.findViewById(R.id.no_people_liked).getVisibility() == android.view.View.VISIBLE);

		// 21 more men she liked elsewhere: with ben, one page of 20 and a second of 2.
		world.annaLikes(world.benId, 40);
		List<String> men = world.signInMen(10, 31);
		for (int i = 10; i < 31; i++)
			world.annaLikes(men.get(i - 10), i);
		// The refresh listener is called directly, as a pull on the list would call it.
		liked.getPtrListener().onRefresh(liked.getPtrListView());
		world.phone.settle(1000);
		assertEquals(20, liked.getAdapter().getCount());
		assertEquals("M10", row(liked, 0, R.id.person_liked_item_info_name));

		// The first scroll asks for the second page while the phone is off line; once on line, the
		// next scroll asks again.
		ListView list = liked.getPtrListView().getRefreshableView();
		Phone.online(false);
		list.setSelection(19);
		world.phone.settle(1000);
		assertEquals(20, liked.getAdapter().getCount());
		Phone.online(true);
		world.phone.settle(1000);
		list.setSelection(18);
		world.phone.settle(1000);
		// The retry adds the last 2 rows, bringing the count from 20 to 22.
		assertEquals(22, liked.getAdapter().getCount());
		assertEquals("Ben", liked.getAdapter().getItem(21).getTangleUser().getFirstName());
	}

	@Test
	public void theSortingBarNamesTheStoredSortingNotTheCardsFilter() throws Exception {
		HomeActivity home = world.home();
		// The sorting key holds the last-seen order while FILTER_PLACE holds a city. The bar must
		// show the sorting value, not Milan.
		TangleApplication.getStorage().storeString(SortingFragment.SORTING_ORDER_KEY, SortingFragment.SORTING_ORDER_TIME_LAST_SEEN);
		TangleApplication.getStorage().storeString("FILTER_PLACE", "Milan");
		// What the list does when its loading feedback goes (e.g. after a like from the cards).
		HandlerUtility.sendMessage(home.getOnScreenHandler(), 41);
		world.phone.settle();
		assertEquals(SortingFragment.SORTING_ORDER_TIME_LAST_SEEN, text(home, R.id.people_liked_bar_filters_applied_sorting));
	}
}
