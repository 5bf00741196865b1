package me.tangle.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.tangle.application.TangleApplication;
import me.tangle.tabs.MetInMilan;
import me.tangle.tabs.cards.CardsFragmentTest;
import me.tangle.tabs.people_matched.PeopleMatchedListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** J39, J40: Home's analytics hits reach the Google Analytics stand-in, its sessions the Mint stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnalyticsManagerTest {

	private MetInMilan milan;

	@Before
	public void setUp() throws Exception {
		milan = new MetInMilan();
	}

	@After
	public void tearDown() {
		milan.server.stop();
	}

	/** What the stand-in logged under that tag. */
	private static List<String> logged(String tag) {
		List<String> all = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.add(item.msg);
		return all;
	}

	private static boolean hit(String part) {
		return logged("GAv4").stream().anyMatch(h -> h.contains(part));
	}

	@Test
	public void homeSendsTheDailyUserAndItsScreens() throws Exception {
		CardsFragmentTest.home();
		assertTrue(hit("el=" + AnalyticsConstant.LABEL_ACTIVE_USER_DAILY));
		assertTrue(hit("t=screenview") && hit("cd=CardsFragment"));
		assertTrue(hit("cd=" + PeopleMatchedListFragment.class.getName()));
	}

	@Test
	public void internalTrafficSendsNothing() throws Exception {
		TangleApplication.getStorage().storeString("facebook_id", ConstantInternalTraffic.ANNA);
		TangleApplication.getTangleUser().fetchFromDevice();
		CardsFragmentTest.home();
		assertEquals(0, logged("GAv4").size());
	}

	@Test
	public void homeStartsACrashReportingSessionForAnna() throws Exception {
		CardsFragmentTest.home();
		assertTrue(logged("Mint").contains("init, API key given, debug"));
		assertTrue(logged("Mint").contains("user identifier " + milan.annaId));
	}
}
