/*
 * FragmentStatePagerAdapter backed by a list of fragments owned by the caller.
 */
package me.tangle.intro.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, in list order. It keeps no fragment by tag, so an adapter
 * built anew on the same FragmentManager shows the new fragments it is given.
 */
public class PagerAdapter extends FragmentStatePagerAdapter
{
	private List<Fragment> fragments;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The caller's list is held, not copied, so getItem and getCount always read its current
		// contents.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to size minus one throws IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
