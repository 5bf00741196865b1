/*
 * Checks the reference counting in DatabaseManager. Nested openDatabase calls return one shared
 * SQLiteDatabase, and only the close that balances the first open really shuts it. After the
 * database file is deleted, the next open builds a working schema again.
 */
package me.tangle.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import me.tangle.application.TangleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void lastCloseClosesAndNextOpenReopens() {
		// The application has initialised the manager at start.
		DatabaseManager manager = DatabaseManager.getInstance();

		SQLiteDatabase first = manager.openDatabase();
		// A second open while the first is still held must return the same handle, not a new
		// connection.
		assertSame(first, manager.openDatabase());
		manager.closeDatabase();
		// Two opens and one close leave the handle open; the count must reach zero before the
		// connection shuts.
		assertTrue(first.isOpen());
		manager.closeDatabase();
		assertFalse(first.isOpen());

		// As after logout: the file is deleted, then the database is used again.
		TangleApplication.getAppContext().deleteDatabase(DbHelper.getDataBaseName());
		SQLiteDatabase again = manager.openDatabase();
		assertTrue(again.isOpen());
		// Querying the location table shows the tables were rebuilt, not just a file reopened.
		again.rawQuery("SELECT COUNT(*) FROM location", null).close();
		manager.closeDatabase();
	}
}
