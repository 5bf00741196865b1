/*
 * Turns the phone's network off, opens home through the MetInMilan rule, and checks that the
 * no-connection banner shows with no first card. Then it turns the network back on and checks that
 * the banner is gone and a card has loaded.
 */
package me.tangle.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import me.tangle.MetInMilan;
import me.tangle.Phone;
import me.tangle.R;
import me.tangle.tabs.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home opened offline shows the banner; back online, the banner goes and the cards load. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	private final Context app = TangleApplication.getAppContext();

	private void online(boolean on) throws Exception {
		Phone.online(on);
		// Settling after each change lets the app's connection handling and any loading finish
		// before the assertions.
		milan.phone.settle();
	}

	@Test
	public void backOnlineHidesTheBannerAndLoadsTheCards() throws Exception {
		online(false);
		HomeActivity home = milan.home();
		assertTrue(home.findViewById(R.id.no_connection).isShown());
		// While offline, no first card is on screen.
		assertFalse(MetInMilan.shown(home, R.id.card_first));
		online(true);
		assertFalse(home.findViewById(R.id.no_connection).isShown());
		// The first card's name is known only if the cards loaded after the connection came back.
		assertTrue(MetInMilan.cardName(home).startsWith("Ben"));
	}
}
