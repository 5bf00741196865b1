/*
 * Hosts the tutorial. It lays out a ViewPager with a circle indicator and adds the bar fragment
 * into android.R.id.content. It registers itself as the application's current activity and lets
 * TutorialFragmentsManager build, set up and fill the pages. Subclasses choose the bar through
 * newPagesBarFragment. Both the back key and onBackPressed simply finish the activity.
 */
package me.tangle.intro.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import me.tangle.R;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;

public class TutorialActivity extends AppBaseActivity
{
	private static final String TAG = TutorialActivity.class.getSimpleName();
	private PageIndicator mIndicator;
	private PagerAdapter mPagerAdapter = null;
	private ViewPager pager; //View that holds the fragments
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_tutorial_activity);

        FragmentManager fm = getSupportFragmentManager();
        // Adding the bar only when none is present prevents a second bar after the activity is
        // recreated with saved fragments.
        if (fm.findFragmentById(android.R.id.content) == null) {
            // commit() is scheduled rather than immediate, so the bar's onCreateView, which calls
            // getPager(), runs after initializeTutorialFragments has assigned pager.
            fm.beginTransaction().add(android.R.id.content, newPagesBarFragment()).commit();
        }
        
      	//Registering this as the current activity
      	TangleApplication tangleApp = (TangleApplication)TangleApplication.getAppContext();
      	// The application context is cast to TangleApplication to record this activity as the
      	// current one.
      	tangleApp.setCurrentActivity(this);
      	
      	initializeTutorialFragments();
	}
	
	/**
	 * The fragment that holds the bar under the pages. IntroTutorialActivity shows its login one.
	 */
	protected Fragment newPagesBarFragment() {
		return new TutorialFragment();
	}

	private void initializeTutorialFragments()
	{		
		// The page fragments are created first so the adapter can be built from them.
		List<Fragment> tutorialFragments = TutorialFragmentsManager.instantiateTutoralFragments(this); 
		
		//Setting LoginFragment
		TutorialFragmentsManager.setUpLoginFragment(this);
		
		//Instantiating Adapter
		mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), tutorialFragments);
		
		//Setting Adapter to ViewPager
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		pager.setAdapter(mPagerAdapter);
		
		//Setting Indicator
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The indicator is bound to the pager only after setAdapter, and then starts on page 0.
		mIndicator.setViewPager(pager);
		
		mIndicator.setCurrentItem(0);
		
		//Setting Fragments Content
		TutorialFragmentsManager.settingTutorialFragments(this, pager, mIndicator);
	}

	public ViewPager getPager() {
		return pager;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}

	/**
	 * Returns true, meaning the key was handled, only for KEYCODE_BACK, after finishing the
	 * activity; all other keys return false.
	 */
	public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
		boolean showMenu = false;
		 
		if (keyCode == KeyEvent.KEYCODE_BACK){
	        	//Closing the tutorial
	    		finish();
	    		showMenu = true;
	        }
		
		return showMenu;	
	}
	
	@Override
    public void onBackPressed() 
	{
    	// No super call is made, so the default back handling is replaced by finish().
    	finish();
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
