/*
 * Checks the profile screen of a person anna has seen. The first test opens it from ben's card on
 * Home and checks what it shows. It then checks that a like from there removes the card and, as
 * ben already likes anna, creates a match. The second test opens the screen straight from an
 * intent and blocks with the server stopped, expecting a "not sent" toast.
 */
package me.tangle.person_seen.profile;

import static me.tangle.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.math.BigInteger;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.HomeActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonSeenProfileActivityTest {

	@Rule
	public final MetInMilan world = new MetInMilan();

	@Test
	public void profileFromACardShowsWhatTheyShareAndItsLikeTakesTheCard() throws Exception {
		world.benLikesAnna();
		// She has swiped both ways before, so no first-use dialog stops the swipe.
		TangleApplication.getStorage().storeInt("user_swiped", 3);
		HomeActivity home = world.home();
		assertEquals("Ben, 38", text(home.findViewById(R.id.card_first), R.id.card_name));

		home.findViewById(R.id.card_button_info).performClick();
		PersonSeenProfileActivity p = world.phone.startNext(PersonSeenProfileActivity.class);
		assertEquals("Ben, 38", text(p, R.id.person_seen_profile_name));
		// Ben's profile pages two pictures in the view pager.
		assertEquals(2, ((ViewPager) p.findViewById(R.id.person_seen_profile_viewpager)).getAdapter().getCount());
		assertEquals(p.getString(R.string.profile_about_me_message), text(p, R.id.bio_text));
		assertEquals(p.getString(R.string.profile_looking_for_4), text(p, R.id.looking_for_text));
		// One shared friend and one shared interest, each shown as "(1)".
		assertEquals("(1)", text(p, R.id.friends_number));
		assertEquals("(1)", text(p, R.id.interests_number));
		assertTrue(p.findViewById(R.id.person_seen_profile_button_like).isShown());

		p.findViewById(R.id.person_seen_profile_button_like).performClick();
		// Back from the profile to Home, where the liked card must no longer be shown.
		world.phone.back();
		assertFalse(home.findViewById(R.id.card_first).isShown());
		JSONArray matches = world.call("GET", "v1/users/" + world.annaId + "/matches", world.annaToken).getJSONObject("data").getJSONArray("matches");
		assertEquals(world.benId, matches.getJSONObject(0).getString("user_id"));
	}

	@Test
	public void aBlockWithoutAnAnswerSaysItWasNotSent() throws Exception {
		// The extras the screen reads when opened without a card: the id as a BigInteger, the
		// first name and from_fragment 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSeenProfileActivity.class)
				.putExtra("id", new BigInteger(world.benId)).putExtra("first_name", "Ben").putExtra("from_fragment", 0);
		PersonSeenProfileActivity p = (PersonSeenProfileActivity) world.phone.open(intent);
		// Stopped only after the screen has loaded, so the block request is the call that fails.
		world.phone.server.stop();
		p.findViewById(R.id.actionbar_person_seen_profile_more).performClick();
		p.findViewById(R.id.person_seen_profile_more_block).performClick();
		world.phone.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_person_profile_block_button2).performClick();
		world.phone.settle(500);
		assertEquals(p.getString(R.string.block_not_sent), ShadowToast.getTextOfLatestToast());
	}
}
