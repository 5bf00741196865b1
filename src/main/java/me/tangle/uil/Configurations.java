/*
 * Holds the display options for each kind of picture and the loader configuration, all built once
 * in the class's static initializer the first time the class is used. Every options field is built
 * by cachedOptions, so they currently behave the same and differ only by name.
 */
package me.tangle.uil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.tangle.application.TangleApplication;

/**
 * Image loader configuration and the display options of each kind of picture. Touch it only after
 * TangleApplication.onCreate has set the context.
 */
public class Configurations {

	/**
	 * Each call returns a separate object, so changing how one kind is built does not affect the
	 * others.
	 */
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_PEOPLE_CHAT = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES_GRADIENT = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_TANGLED_PEOPLE = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_INTERESTS_PICTURES = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_PEOPLE_IN_COMMON = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_PROFILE_PICTURES_GRADIENT = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_FACEBOOK_ALBUM_COVERS = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_MENU_PICTURE = cachedOptions();
	public static final DisplayImageOptions IMAGE_LOADER_OPTIONS_MENU_BACKGROUND = cachedOptions();

	/**
	 * Static fields are initialized in textual order, and this one calls getAppContext at that
	 * moment. Its default options apply whenever displayImage is given null options, as
	 * ImageLoader's overload without options does.
	 */
	public static final ImageLoaderConfiguration IMAGE_LOADER_CONFIGURATION = new ImageLoaderConfiguration.Builder(TangleApplication.getAppContext())
			.defaultDisplayImageOptions(cachedOptions())
			.build();

	/**
	 * Pictures are kept in the memory and disk caches, so lists and screens show them again
	 * without a download.
	 */
	private static DisplayImageOptions cachedOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
