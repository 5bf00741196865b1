/*
 * Sets up an activity with a sliding menu behind the content, showing a MenuFragment list. The
 * menu gets a fade, opens from the screen edge and is exposed through getMenu.
 */
package me.tangle.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockListFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import me.tangle.R;

public class BaseActivity extends SlidingFragmentActivity {
	private static final boolean MENU_OPEN    = true;
	private static final boolean MENU_CLOSE   = false;
	protected SherlockListFragment mFrag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set the Behind View
		setBehindContentView(R.layout.frame_content);		
		// A fresh start adds a new MenuFragment. After a restore the fragment manager has already
		// re-added it, so it is looked up by container id instead of adding a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new MenuFragment();
			t.replace(R.id.frame_content, mFrag);
			t.commit();
		} else {
			mFrag = (SherlockListFragment)this.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		}
		
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.menu_offset);
		sm.setFadeDegree(0.35f);
		// Margin mode lets the menu be dragged open only from the screen edge, not from anywhere
		// on the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Callback for Facebook Session
	 * @param session
	 * @param state
	 * @param exception
	 */
	public void call(Session session, SessionState state, Exception exception){}
	
	public SlidingMenu getMenu(){
		return getSlidingMenu();
	}
}
