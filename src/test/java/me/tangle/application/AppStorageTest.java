/*
 * Round-trips strings, big numbers, ints and booleans through TangleApplication.getStorage(),
 * which the first read shows is the same store that AppStorage.getInstance() reads.
 */
package me.tangle.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

	@Test
	public void stringsAndNumbersRoundTrip() {
		AppStorage storage = TangleApplication.getStorage();

		storage.storeString("paging_cards", "http://localhost/next");
		assertEquals("http://localhost/next", AppStorage.getInstance().getString("paging_cards"));
		// Storing null makes the key read back as null.
		storage.storeString("paging_cards", null);
		assertNull(storage.getString("paging_cards"));

		// user_id is written as a decimal String and read as a BigInteger.
		assertNull(storage.getBigInt("user_id"));
		// 21 digits is more than a long holds (at most 19), which is why getBigInt is used.
		storage.storeString("user_id", "123456789012345678901");
		assertEquals(new BigInteger("123456789012345678901"), storage.getBigInt("user_id"));
		storage.remove("user_id");
		assertNull(storage.getBigInt("user_id"));

		// A key never written reads as 0.
		assertEquals(0, storage.getInt("old_app_version_code"));
		storage.storeInt("user_swiped", 2);
		assertEquals(2, storage.getInt("user_swiped"));
	}

	@Test
	public void booleansDefaultToFalseUnlessGiven() {
		AppStorage storage = TangleApplication.getStorage();

		assertFalse(storage.getBoolean("Logout_done"));
		// With a default given, a missing key reads as that default.
		assertTrue(storage.getBoolean("sync_flag_absent", true));
		storage.storeBoolean("Logout_done", true);
		assertTrue(storage.getBoolean("Logout_done"));
		storage.storeBoolean("Logout_done", false);
		storage.save();
		// Even with default true the read is false after save(), so a stored false is kept and not
		// treated as a missing key.
		assertFalse(storage.getBoolean("Logout_done", true));
	}
}
