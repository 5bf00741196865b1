/*
 * Keeps one set of display metrics in a static field and derives the screen size in dp and pixel
 * sizes from it. Every getter reads through getDisplayMetrics, and a later call to setup replaces
 * the metrics.
 */
package me.tangle.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import me.tangle.application.TangleApplication;

/**
 * Screen size in dp and the dp to pixel conversion. The values stay after setup; before the first
 * setup they are read from the application context.
 */
public class DisplayUtility {

	private static DisplayMetrics displayMetrics;

	public static void setup(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	private static DisplayMetrics getDisplayMetrics() {
		if (displayMetrics == null) {
			setup(TangleApplication.getAppContext());
		}
		return displayMetrics;
	}

	public static float getDpWidth() {
		// A screen 1080 pixels wide at density 3 gives 360 dp.
		return getDisplayMetrics().widthPixels / getDisplayMetrics().density;
	}

	public static float getDpHeight() {
		return getDisplayMetrics().heightPixels / getDisplayMetrics().density;
	}

	/**
	 * Converts dp to pixels.
	 */
	public static float getPixels(float dp) {
		return dp * getDisplayMetrics().density;
	}
}
