/*
 * Extends Universal Image Loader with size classes. Callers pass an IMAGE_SIZE_* index, which
 * becomes a square target size, so decoding is capped at that edge.
 */
package me.tangle.uil.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader with the app's size classes: an image is decoded at most at the edge of
 * its size class.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	/* SIZE CLASSES: chat avatars, list and grid pictures, large pictures */
	public static final int IMAGE_SIZE_THUMB = 0;
	/**
	 * These values index IMAGE_SIZE_EDGES, so the constants must stay 0, 1 and 2, in step with
	 * that array.
	 */
	public static final int IMAGE_SIZE_SMALL = 1;
	public static final int IMAGE_SIZE_MEDIUM = 2;

	/** Edge in pixels of each size class, indexed by IMAGE_SIZE_* */
	private static final int[] IMAGE_SIZE_EDGES = { 120, 320, 720 };

	/**
	 * Volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ImageLoader instance;

	/**
	 * Hides the base class's getInstance, so calls through this class get this subclass's own
	 * singleton.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	public void displayImage(String uri, ImageView imageView, int size, DisplayImageOptions options, ImageLoadingListener listener) {
		// Example: IMAGE_SIZE_MEDIUM is 2, which gives a 720 by 720 target. An index outside 0 to
		// 2 throws ArrayIndexOutOfBoundsException.
		ImageSize targetSize = new ImageSize(IMAGE_SIZE_EDGES[size], IMAGE_SIZE_EDGES[size]);
		displayImage(uri, new ImageViewAware(imageView), options, targetSize, listener, null);
	}

	public void displayImage(String uri, ImageView imageView, int size, ImageLoadingListener listener) {
		// Null options let the loader fall back to its configured default options.
		displayImage(uri, imageView, size, null, listener);
	}
}
