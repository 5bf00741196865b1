/*
 * Robolectric tests of the matched-people list tab on the MetInMilan rule. A like in each
 * direction on the backend makes a match, which can also carry a message, before Home opens. One
 * test follows a match from its row to the person's profile and blocks him there. It then checks
 * the list, both users' matches and the profile view on the backend. The other test builds 22
 * matches and checks that a second page which failed off line is requested again.
 */
package me.tangle.tabs.people_matched;

import static me.tangle.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import me.tangle.MetInMilan;
import me.tangle.Phone;
import me.tangle.R;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleMatchedListFragmentTest {

	@Rule
	public final MetInMilan world = new MetInMilan();

	@Test
	public void aTangleShowsWithItsLastMessageAndABlockFromItsProfileEmptiesTheList() throws Exception {
		world.benLikesAnna();
		world.annaLikes(world.benId, 5);
		// Ben posts the match with a message, and the row is expected to show that message as the
		// latest one.
		world.call("POST", "v1/users/" + world.benId + "/matches/" + world.annaId, world.benToken, "message", "Hi Anna!");
		HomeActivity home = world.home();
		PeopleMatchedListFragment matched = home.getPeopleMatchedFragment();
		assertEquals(1, matched.getAdapter().getCount());
		// Child 1 is the first match row, since child 0 of the list view is not one.
		View row = matched.getPtrListView().getRefreshableView().getChildAt(1);
		assertEquals("Ben", text(row, R.id.person_matched_item_info_name));
		assertEquals("Hi Anna!", text(row, R.id.person_matched_item_info_chat_message_text));

		row.findViewById(R.id.person_matched_item_picture).performClick();
		PersonSeenProfileActivity profile = world.phone.startNext(PersonSeenProfileActivity.class);
		assertEquals("Ben, 38", text(profile, R.id.person_seen_profile_name));
		assertFalse(profile.findViewById(R.id.profile_buttons_bottom_bar).isShown());
		profile.findViewById(R.id.actionbar_person_seen_profile_more).performClick();
		// Block sits in the more menu and needs confirming with button2. Back then returns to
		// Home, where the list is checked.
		profile.findViewById(R.id.person_seen_profile_more_block).performClick();
		world.phone.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_person_profile_block_button2).performClick();
		world.phone.back();

		assertEquals("Ben has been bloked!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, matched.getAdapter().getCount());
		assertTrue(home.findViewById(R.id.no_tangled_people).isShown());
		// Neither sees the other any more.
		assertEquals(0, world.call("GET", "v1/users/" + world.annaId + "/matches", world.annaToken).getJSONObject("data").getJSONArray("matches").length());
		assertEquals(0, world.call("GET", "v1/users/" + world.benId + "/matches", world.benToken).getJSONObject("data").getJSONArray("matches").length());
		// After the block, her request to view his profile gets status error from the backend.
		assertEquals("error", world.call("GET", "v1/users/" + world.annaId + "/view/users/" + world.benId, world.annaToken).getString("status"));
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
		// 21 more men tangled with anna: with ben, one page of 20 and a second of 2.
		world.benLikesAnna();
		world.annaLikes(world.benId, 40);
		List<String> men = world.signInMen(10, 31);
		// Each man likes her with his own token, and she likes him back i minutes ago, so all 21
		// become matches. With ben that makes 22, of which 20 arrive on the first page.
		for (int i = 10; i < 31; i++) {
			world.call("POST", "v1/users/" + men.get(i - 10) + "/likes/" + world.annaId, "fb-2000" + i + "-x", "accepted", false);
			world.annaLikes(men.get(i - 10), i);
		}
		PeopleMatchedListFragment matched = world.home().getPeopleMatchedFragment();
		assertEquals(20, matched.getAdapter().getCount());

		ListView list = matched.getPtrListView().getRefreshableView();
		Phone.online(false);
		// Reaching row 19 while off line leaves the count at 20. Once on line, selecting row 18
		// asks again and brings in the last 2.
		list.setSelection(19);
		world.phone.settle(1000);
		assertEquals(20, matched.getAdapter().getCount());
		Phone.online(true);
		world.phone.settle(1000);
		list.setSelection(18);
		world.phone.settle(1000);
		assertEquals(22, matched.getAdapter().getCount());
	}
}
