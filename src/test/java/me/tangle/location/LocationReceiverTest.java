package me.tangle.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.LocationDAO;
import me.tangle.models.LocationModel;
import me.tangle.tabs.MetInMilan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** J33: while discoverable, the fixes Play Services hands over reach the backend when 100 m from the last. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocationReceiverTest {

	private MetInMilan milan;
	private File state;

	@Before
	public void setUp() throws Exception {
		state = File.createTempFile("backend", ".json");
		state.delete();
		System.setProperty("backend.state", state.getPath());
		milan = new MetInMilan();
		System.clearProperty("backend.state");
		// Home starts the service while anna is discoverable.
		Robolectric.buildService(WhereTheMagicHappen.class).create().startCommand(0, 1);
		MetInMilan.settle();
	}

	@After
	public void tearDown() {
		milan.server.stop();
		state.delete();
	}

	/** The device gets a fix there, northwards of Milan's centre by that many metres. */
	private void walk(double metresNorth) throws Exception {
		ShadowLocationManager lm = shadowOf((LocationManager) TangleApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.4642 + metresNorth / 111195);
		fix.setLongitude(9.19);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		lm.simulateLocation(fix);
		// Twice: a task just taken up by the pool is not counted for a moment.
		MetInMilan.settle();
		Thread.sleep(50);
		MetInMilan.settle();
	}

	/** Anna's fixes on the backend (her walk in Milan is the first). */
	private int sent() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8")).getJSONObject("users").getJSONObject(milan.annaId).getJSONArray("locations").length();
	}

	/** How far north of Milan's centre the last fix sent, the one the app keeps, is (metres); -1 for none. */
	private long kept() {
		List<LocationModel> all = new LocationDAO(DatabaseManager.getInstance().openDatabase(), TangleApplication.getAppContext()).getAllUserLocations();
		DatabaseManager.getInstance().closeDatabase();
		return all == null ? -1 : Math.round((all.get(0).getLatitude() - 45.4642) * 111195);
	}

	@Test
	public void fixesOverHundredMetresApartAreSentAndKept() throws Exception {
		walk(0);
		assertEquals(2, sent());
		assertEquals(0, kept());
		walk(60);
		assertEquals(2, sent());
		assertEquals(0, kept());
		walk(500);
		assertEquals(3, sent());
		assertEquals(500, kept());
	}

	@Test
	public void invisibleAnnaSendsNothing() throws Exception {
		TangleApplication.getStorage().storeBoolean("discoverable", false);
		walk(0);
		assertEquals(1, sent());
		assertEquals(-1, kept());
	}
}
