package me.tangle;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
