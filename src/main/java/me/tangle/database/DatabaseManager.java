/*
 * Reference-counts one writable SQLiteDatabase obtained from a helper given at startup, so several
 * callers share the same connection and it is closed only when none is still using it.
 */
package me.tangle.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database among threads. Each openDatabase needs one closeDatabase; the database is
 * opened on the first open and closed on the last close, and opened again by the next open.
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private final SQLiteOpenHelper databaseHelper;
	/**
	 * Example: two threads open, so the counter is 2. The first close leaves 1 and the database
	 * open; the second close reaches 0 and closes it.
	 */
	private int openCounter;
	private SQLiteDatabase database;

	private DatabaseManager(SQLiteOpenHelper helper) {
		databaseHelper = helper;
	}

	/**
	 * Called once at application start, before the first getInstance.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		// A second call replaces the manager, and with it the counter and the reference to the
		// open database.
		instance = new DatabaseManager(helper);
	}

	/**
	 * @throws IllegalStateException if initializeInstance has not been called
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (openCounter == 1) {
			// Only the first open after a full close asks the helper for the database; later opens
			// return the same object.
			database = databaseHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		openCounter--;
		if (openCounter == 0) {
			database.close();
		}
	}
}
