/*
 * Taps two home menu entries and checks that each starts a chooser wrapping the expected intent.
 * The share entry sends the share message. The contact entry sends an e-mail to the contact
 * address, with a subject ending in the user's Facebook id.
 */
package me.tangle.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import me.tangle.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuFragmentTest extends MenuTestBase {

	@Test
	public void shareAndContactUsOpenTheirChoosers() throws Exception {
		tapMenu(2);
		Intent share = chosen();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getText(R.string.share_tangle_message).toString(), share.getStringExtra(Intent.EXTRA_TEXT));
		tapMenu(3);
		Intent mail = chosen();
		assertArrayEquals(new String[] { "contact@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject ends with the facebook_id that the setup stores.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 100001"));
	}

	/**
	 * Takes the next activity started through the application shadow, requires it to be a chooser,
	 * and returns the intent it wraps. Each call consumes one started activity, so taps and calls
	 * must alternate.
	 */
	private static Intent chosen() {
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
