package me.tangle.application.token;

import android.util.Log;

import me.tangle.application.TangleApplication;

/**
 * Class to handle the FB Token Check
 */
public class FacebookTokenUtility {

	private static final String TAG = FacebookTokenUtility.class.getSimpleName();

	/**
	 * Method to Check if the facebook access token is changed from previous one
	 * 
	 * @param accessToken
	 *            - The access token of the facebook
	 * @return isAccessTokenChanged - boolean variable (true means the token is
	 *         changed, otherwise false
	 */
	public static boolean isAccessTokenChanged(String accessToken) {
		boolean isAccessTokenChanged = false;
		// The comparison ignores case. A null stored token counts as changed, while a null
		// argument throws.
		if (accessToken.equalsIgnoreCase(TangleApplication.getStorage().getString("access_token"))) {
			isAccessTokenChanged = false;
			Log.i(TAG, "Access token is NOT CHANGED");
		}
		else {
			isAccessTokenChanged = true;
			Log.i(TAG, "Access token is CHANGED");
		}
		return isAccessTokenChanged;
	}

}
