/*
 * Keeps one SharedPreferences file, named by PREFERENCES_NAME and private to the app, behind a
 * lazily created singleton. setContext must run before any get or store; otherwise preferences is
 * still null and the call throws NullPointerException. Stores use apply, which updates the
 * in-memory values at once and writes them to disk later.
 */
package me.tangle.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;

/**
 * Singleton over the application's shared preferences. Every store is visible to the next read at
 * once; save() also waits until the values are written to the device.
 */
public class AppStorage {

	private static final String PREFERENCES_NAME = "tangle_storage";

	private static AppStorage instance;

	private SharedPreferences preferences;

	/**
	 * Synchronized so that two threads calling it for the first time at the same moment do not
	 * create two instances.
	 */
	public static synchronized AppStorage getInstance() {
		if (instance == null) {
			instance = new AppStorage();
		}
		return instance;
	}

	/**
	 * Only the application context is kept, so an activity passed here is not held.
	 */
	public void setContext(Context context) {
		// Calling this again binds to the same file, since the name is fixed.
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return The stored value, or null when absent
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Storing null removes the key, so getString gives null afterwards.
	 */
	public void storeString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * An absent key reads as false.
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void storeBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * An absent key reads as 0, so a stored 0 and a missing value look the same.
	 */
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void storeInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	/**
	 * Reads a number stored as a decimal String.
	 * 
	 * @return The number, or null when absent
	 */
	public BigInteger getBigInt(String key) {
		String value = getString(key);
		// A value that is not a decimal integer makes the BigInteger constructor throw
		// NumberFormatException. A value such as 12345678901234567890, beyond the long range,
		// still parses.
		return value == null ? null : new BigInteger(value);
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	public void save() {
		preferences.edit().commit();
	}
}
