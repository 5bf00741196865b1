/*
 * Cuts the centred square out of a bitmap, its edge the shorter side.
 */
package me.tangle.uil.core.decode;

import android.graphics.Bitmap;

/**
 * Crops images to a square.
 */
public class SquaredImageDecoder {

	/**
	 * @return The centred square of the image, its edge the shorter side; null for a null image
	 */
	public static Bitmap getSquared(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For a 400 by 300 image the edge is 300 and the offsets are (50, 0); an odd difference
		// rounds the offset down.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
	}
}
