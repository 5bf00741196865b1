/*
 * Checks that opening home through the MetInMilan rule sends analytics hits and starts a
 * crash-reporting session, by reading the messages logged under the "GAv4" and "Mint" tags. One
 * test stores a ConstantInternalTraffic Facebook id first and checks that no hit is logged at all.
 */
package me.tangle.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.tangle.MetInMilan;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.people_matched.PeopleMatchedListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Home's analytics hits reach the Google Analytics stand-in, its sessions the Mint stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();

	/** What the stand-in logged under that tag. */
	private static List<String> logged(String tag) {
		List<String> all = new ArrayList<>();
		// Every message logged under the tag, in the order it was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.add(item.msg);
		return all;
	}

	private static boolean hit(String part) {
		// Matches a parameter anywhere in any logged hit, so "t=screenview" and "cd=CardsFragment"
		// may be found in different hits.
		return logged("GAv4").stream().anyMatch(h -> h.contains(part));
	}

	@Test
	public void homeSendsTheDailyUserAndItsScreens() throws Exception {
		milan.home();
		assertTrue(hit("el=" + AnalyticsConstant.LABEL_ACTIVE_USER_DAILY));
		assertTrue(hit("t=screenview") && hit("cd=CardsFragment"));
		assertTrue(hit("cd=" + PeopleMatchedListFragment.class.getName()));
	}

	@Test
	public void internalTrafficSendsNothing() throws Exception {
		// The id is stored and the user is reloaded from the device before home opens, so the user
		// already carries the internal id.
		TangleApplication.getStorage().storeString("facebook_id", ConstantInternalTraffic.ANNA);
		TangleApplication.getTangleUser().fetchFromDevice();
		milan.home();
		// Not even the daily active-user hit is logged.
		assertEquals(0, logged("GAv4").size());
	}

	@Test
	public void homeStartsACrashReportingSessionForAnna() throws Exception {
		milan.home();
		assertTrue(logged("Mint").contains("init, API key given, debug"));
		// The session's user identifier is the id the rule signed in with.
		assertTrue(logged("Mint").contains("user identifier " + milan.annaId));
	}
}
