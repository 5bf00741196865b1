package me.tangle.application.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.facebook.Session;

import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.MetInMilan;
import me.tangle.tabs.cards.CardsFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J37: Home sends a Facebook token that changed to the backend, which takes it, and keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TokenRefreshTest {

	private MetInMilan milan;
	private final AppStorage storage = TangleApplication.getStorage();
	private String newToken;

	@Before
	public void setUp() throws Exception {
		milan = new MetInMilan();
		// Facebook gave anna a new token since she signed in.
		System.setProperty("facebook.account", "anna");
		Session session = new Session(TangleApplication.getAppContext());
		Session.setActiveSession(session);
		session.open(true);
		newToken = session.getAccessToken();
		assertNotEquals(milan.annaToken, newToken);
	}

	@After
	public void tearDown() {
		milan.server.stop();
		System.clearProperty("facebook.account");
		Session.setActiveSession(null);
	}

	private String status(String token) throws Exception {
		return milan.call("GET", "v1/users/" + milan.annaId + "/likes", token).getString("status");
	}

	@Test
	public void homeSendsTheNewTokenAndKeepsIt() throws Exception {
		CardsFragmentTest.home();
		assertEquals(newToken, storage.getString("access_token"));
		assertEquals("success", status(newToken));
	}

	@Test
	public void refusedTokenIsNotKept() throws Exception {
		storage.storeString("access_token", "fb-100001-unknown");
		CardsFragmentTest.home();
		assertEquals("fb-100001-unknown", storage.getString("access_token"));
		assertEquals("error", status(newToken));
	}
}
