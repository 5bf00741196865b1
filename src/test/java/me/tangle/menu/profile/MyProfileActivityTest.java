/*
 * Robolectric tests of the signed-in user's own profile screen, built on SignedInTestBase, which
 * supplies the phone and the helpers signInBackend, post and openMyProfile. The first test puts a
 * like from a second account on the backend before the screen opens, then checks the labels, the
 * pager and the stored count. The second checks that a picture's layout height survives
 * re-creation of the activity.
 */
package me.tangle.menu.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.application.TangleApplication;

import org.junit.Test;

public class MyProfileActivityTest extends SignedInTestBase {

	@Test
	public void showsPicturesAboutInterestsAndWhoLikedMe() throws Exception {
		// Ben, on his phone, likes Anna.
		String ben = signInBackend("100002", "fb-100002-b0").getString("user_id");
		// The like has to reach the backend before the profile opens, because the count is
		// requested while the screen opens and then read from storage.
		post("v1/users/" + ben + "/likes/" + userId, "fb-100002-b0");

		MyProfileActivity profile = openMyProfile();
		assertEquals("Anna", text(profile, R.id.my_profile_username));
		assertEquals(2, ((ViewPager) profile.findViewById(R.id.my_profile_viewpager)).getAdapter().getCount());
		assertEquals(profile.getString(R.string.profile_about_me_message), text(profile, R.id.bio_text));
		assertEquals(profile.getString(R.string.profile_looking_for_4), text(profile, R.id.looking_for_text));
		assertEquals("(2)", text(profile, R.id.interests_number));
		// The count asked for on opening is stored, and shown the next time the profile opens.
		assertEquals(1, TangleApplication.getStorage().getInt("num_who_likes_you"));
		// A second open of the same screen shows the count that the first open stored.
		assertEquals("1", text(phone.open(MyProfileActivity.class), R.id.likes_number));
	}

	@Test
	public void picturesKeepTheirHeightWhenTheProfileIsReCreated() throws Exception {
		MyProfileActivity profile = openMyProfile();
		int height = profile.findViewById(R.id.picture).getLayoutParams().height;
		// This is checked as positive first, so that two unset heights of zero cannot make the
		// equality below pass.
		assertTrue(height > 0);
		assertEquals(height, phone.recreate().findViewById(R.id.picture).getLayoutParams().height);
	}

	/**
	 * This casts without a check, so an id whose view is not a TextView throws ClassCastException,
	 * and an id with no view throws NullPointerException.
	 */
	private static String text(MyProfileActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
