// Stand-in for SlidingMenu's SlidingFragmentActivity: a Sherlock activity whose window holds a SlidingMenu with the content above and the menu behind.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The SlidingMenu becomes the activity's content view the first time content or a behind view is
 * set; later setContentView calls fill the menu's content frame instead. Whether the menu is open
 * is kept across a recreation.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private static final String STATE_MENU_SHOWING = "sliding_menu_showing";

	private SlidingMenu slidingMenu;
	private boolean attached = false;
	private boolean slidingActionBarEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// No behind view is required here, unlike the library, which throws IllegalStateException
		// after onCreate when either view was not set.
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_MENU_SHOWING))
			slidingMenu.showMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_MENU_SHOWING, slidingMenu != null && slidingMenu.isMenuShowing());
	}

	private void attach() {
		if (attached) return;
		attached = true;
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		attach();
		slidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params are ignored here, and the view always fills the content frame.
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		attach();
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Kept only: the action bar here is the window's own and never slides; the menu slides below
	 * it either way.
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBarEnabled = enabled;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
