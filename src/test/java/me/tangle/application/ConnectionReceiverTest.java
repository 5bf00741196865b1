package me.tangle.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.tangle.R;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.MetInMilan;
import me.tangle.tabs.cards.CardsFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J38: Home opened offline shows the banner; back online, the banner goes and the cards load. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConnectionReceiverTest {

	private MetInMilan milan;
	private final Context app = TangleApplication.getAppContext();

	@Before
	public void setUp() throws Exception {
		milan = new MetInMilan();
	}

	@After
	public void tearDown() {
		milan.server.stop();
	}

	private void online(boolean on) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(on ? info : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		CardsFragmentTest.settle();
	}

	@Test
	public void backOnlineHidesTheBannerAndLoadsTheCards() throws Exception {
		online(false);
		HomeActivity home = CardsFragmentTest.home();
		assertTrue(home.findViewById(R.id.no_connection).isShown());
		assertFalse(CardsFragmentTest.shown(home, R.id.card_first));
		online(true);
		assertFalse(home.findViewById(R.id.no_connection).isShown());
		assertTrue(CardsFragmentTest.name(home).startsWith("Ben"));
	}
}
