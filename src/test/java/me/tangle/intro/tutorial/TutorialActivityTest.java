/*
 * Logs in, then opens the tutorial from the home menu and walks through its five pages with each
 * page's continue button. It checks the first page's title and the fifth page's body. It also
 * checks that the last continue returns to HomeActivity.
 */
package me.tangle.intro.tutorial;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import me.tangle.Phone;
import me.tangle.R;
import me.tangle.tabs.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Rule
	public final Phone phone = new Phone();

	/**
	 * Text of a TextView in whichever activity is currently on top, so it follows the tutorial as
	 * pages change.
	 */
	private String shown(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	@Test
	public void theTutorialFromTheMenuShowsItsPagesAndDoneGoesBackHome() throws Exception {
		phone.account("anna");
		phone.openLoginPage();
		phone.tap(R.id.login_fb_button);
		// The menu's fifth entry: Tutorial.
		((ListView) phone.top().findViewById(android.R.id.list)).performItemClick(null, 4, 4);
		// Settling gives the menu tap time to start TutorialActivity before it is checked.
		phone.settle(1000);

		assertEquals(TutorialActivity.class, phone.top().getClass());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tutorial1_title), shown(R.id.first_fragment_title));
		// Each continue button moves one page on, so these four taps reach the fifth page.
		for (int id : new int[] { R.id.first_fragment_continue_button, R.id.second_fragment_continue_button, R.id.third_fragment_continue_button,
				R.id.fourth_fragment_continue_button })
			phone.tap(id);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tutorial5_body), shown(R.id.fifth_fragment_body));
		// The fifth page's button ends the tutorial instead of moving on.
		phone.tap(R.id.fifth_fragment_continue_button);
		assertEquals(HomeActivity.class, phone.top().getClass());
	}
}
