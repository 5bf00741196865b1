// Stand-in for the Facebook SDK (sign-in service, not served here): reads the local accounts people sign in with.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accounts are the files {@code <name>.json} in the directory that system property
 * {@code facebook.accounts} names (default {@code stubs/accounts}); the one signed in is named by
 * system property {@code facebook.account}.
 */
final class LocalAccounts {
	/**
	 * The SDK has no such class: here system properties pick the signed-in account, in place of a
	 * Facebook login.
	 */
	static final String ACCOUNT_PROPERTY = "facebook.account";
	static final String DIRECTORY_PROPERTY = "facebook.accounts";

	private LocalAccounts() {
	}

	/** The name of the account to sign in, or null when none is named. */
	static String signedInName() {
		String name = System.getProperty(ACCOUNT_PROPERTY);
		return name == null || name.trim().isEmpty() ? null : name.trim();
	}

	static JSONObject load(String name) throws IOException, JSONException {
		return read(new File(directory(), name + ".json"));
	}

	static List<JSONObject> all() throws IOException, JSONException {
		List<JSONObject> accounts = new ArrayList<JSONObject>();
		File[] files = directory().listFiles();
		if (files == null) {
			return accounts;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				accounts.add(read(file));
			}
		}
		return accounts;
	}

	private static File directory() {
		return new File(System.getProperty(DIRECTORY_PROPERTY, "stubs/accounts"));
	}

	private static JSONObject read(File file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
