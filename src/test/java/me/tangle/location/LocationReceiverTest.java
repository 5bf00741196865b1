/*
 * Checks the location handling of the WhereTheMagicHappen service. Once the service is started, a
 * fix is sent to the backend and kept locally only if it lies over 100 m from the last fix sent.
 * Nothing is sent while discoverable is false. walk fakes a fix north of a fixed point, sent
 * counts the user's locations on the backend, and kept turns the stored latitude back into metres.
 */
package me.tangle.location;

import static org.junit.Assert.assertEquals;

import java.util.List;

import me.tangle.MetInMilan;
import me.tangle.Phone;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.LocationDAO;
import me.tangle.models.LocationModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** while discoverable, the fixes Play Services hands over reach the backend when 100 m from the last. */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();

	@Before
	public void setUp() throws Exception {
		// Home starts the service while anna is discoverable.
		Robolectric.buildService(WhereTheMagicHappen.class).create().startCommand(0, 1);
		milan.phone.settle();
	}

	/** The device gets a fix there, northwards of Milan's centre by that many metres. */
	private void walk(double metresNorth) throws Exception {
		// One degree of latitude is taken as 111195 m, so 500 m north adds about 0.0045 degrees;
		// longitude stays fixed.
		Phone.location(45.4642 + metresNorth / 111195, 9.19);
		milan.phone.settle();
	}

	/** Anna's fixes on the backend (her walk in Milan is the first). */
	private int sent() throws Exception {
		return milan.phone.backendUser(milan.annaId).getJSONArray("locations").length();
	}

	/** How far north of Milan's centre the last fix sent, the one the app keeps, is (metres); -1 for none. */
	private long kept() {
		List<LocationModel> all = new LocationDAO(DatabaseManager.getInstance().openDatabase(), TangleApplication.getAppContext()).getAllUserLocations();
		DatabaseManager.getInstance().closeDatabase();
		// Reverses the conversion in walk and rounds, so a fix 500 m north reads back as 500; a
		// null list from the DAO gives -1.
		return all == null ? -1 : Math.round((all.get(0).getLatitude() - 45.4642) * 111195);
	}

	@Test
	public void fixesOverHundredMetresApartAreSentAndKept() throws Exception {
		walk(0);
		// The backend already holds one location, so the first fix makes two.
		assertEquals(2, sent());
		assertEquals(0, kept());
		// 60 m from the last sent fix is below the threshold: nothing new is sent and the kept fix
		// stays at 0.
		walk(60);
		assertEquals(2, sent());
		assertEquals(0, kept());
		// 500 m away passes the threshold; the new fix is sent and replaces the kept one.
		walk(500);
		assertEquals(3, sent());
		assertEquals(500, kept());
	}

	@Test
	public void invisibleAnnaSendsNothing() throws Exception {
		// With discoverable off, the fix is dropped: the backend keeps only its first location and
		// nothing is stored.
		TangleApplication.getStorage().storeBoolean("discoverable", false);
		walk(0);
		assertEquals(1, sent());
		assertEquals(-1, kept());
	}
}
