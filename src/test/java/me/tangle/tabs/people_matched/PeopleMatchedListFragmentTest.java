package me.tangle.tabs.people_matched;

import static me.tangle.tabs.MetInMilan.follow;
import static me.tangle.tabs.MetInMilan.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import me.tangle.R;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.MetInMilan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleMatchedListFragmentTest {

	private MetInMilan world;

	@Before
	public void setUp() throws Exception {
		world = new MetInMilan();
	}

	@After
	public void tearDown() {
		world.close();
	}

	@Test
	public void aTangleShowsWithItsLastMessageAndABlockFromItsProfileEmptiesTheList() throws Exception {
		world.benLikesAnna();
		world.annaLikes(world.benId, 5);
		world.call("POST", "v1/users/" + world.benId + "/matches/" + world.annaId, world.benToken, "message", "Hi Anna!");
		ActivityController<HomeActivity> home = MetInMilan.home();
		PeopleMatchedListFragment matched = home.get().getPeopleMatchedFragment();
		assertEquals(1, matched.getAdapter().getCount());
		View row = matched.getPtrListView().getRefreshableView().getChildAt(1);
		assertEquals("Ben", text(row, R.id.person_matched_item_info_name));
		assertEquals("Hi Anna!", text(row, R.id.person_matched_item_info_chat_message_text));

		row.findViewById(R.id.person_matched_item_picture).performClick();
		ActivityController<PersonSeenProfileActivity> profile = follow(PersonSeenProfileActivity.class, home);
		assertEquals("Ben, 38", text(profile.get(), R.id.person_seen_profile_name));
		assertFalse(profile.get().findViewById(R.id.profile_buttons_bottom_bar).isShown());
		profile.get().findViewById(R.id.actionbar_person_seen_profile_more).performClick();
		profile.get().findViewById(R.id.person_seen_profile_more_block).performClick();
		MetInMilan.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_person_profile_block_button2).performClick();
		MetInMilan.back(profile, home);

		assertEquals("Ben has been bloked!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, matched.getAdapter().getCount());
		assertTrue(home.get().findViewById(R.id.no_tangled_people).isShown());
		// Neither sees the other any more.
		assertEquals(0, world.call("GET", "v1/users/" + world.annaId + "/matches", world.annaToken).getJSONObject("data").getJSONArray("matches").length());
		assertEquals(0, world.call("GET", "v1/users/" + world.benId + "/matches", world.benToken).getJSONObject("data").getJSONArray("matches").length());
		assertEquals("error", world.call("GET", "v1/users/" + world.annaId + "/view/users/" + world.benId, world.annaToken).getString("status"));
	}
}
