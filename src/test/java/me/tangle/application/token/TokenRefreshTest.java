/*
 * Gives the phone's Facebook session a token that differs from the one the rule signed in with,
 * then opens home. One test checks that the new token is stored and that the backend accepts it.
 * The other stores a token the backend does not know and checks that the stored token is left as
 * it was and that the backend still refuses the session's token.
 */
package me.tangle.application.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.facebook.Session;

import me.tangle.MetInMilan;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home sends a Facebook token that changed to the backend, which takes it, and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	private final AppStorage storage = TangleApplication.getStorage();
	private String newToken;

	@Before
	public void setUp() throws Exception {
		// Facebook gave anna a new token since she signed in.
		milan.phone.account("anna");
		Session session = new Session(TangleApplication.getAppContext());
		Session.setActiveSession(session);
		session.open(true);
		newToken = session.getAccessToken();
		assertNotEquals(milan.annaToken, newToken);
	}

	private String status(String token) throws Exception {
		// The backend answers "success" for a likes request only when it accepts the token.
		return milan.call("GET", "v1/users/" + milan.annaId + "/likes", token).getString("status");
	}

	@Test
	public void homeSendsTheNewTokenAndKeepsIt() throws Exception {
		milan.home();
		assertEquals(newToken, storage.getString("access_token"));
		assertEquals("success", status(newToken));
	}

	@Test
	public void refusedTokenIsNotKept() throws Exception {
		// A token the backend does not know is stored before home opens, so the refresh request is
		// refused.
		storage.storeString("access_token", "fb-100001-unknown");
		milan.home();
		assertEquals("fb-100001-unknown", storage.getString("access_token"));
		// The backend never took the session's token either, so it still refuses it.
		assertEquals("error", status(newToken));
	}
}
