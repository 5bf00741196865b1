/*
 * Launch screen that fades in the logo, reads the saved user from the device and clears stored
 * sorting, filter and paging state. After a 2000 ms delay it opens HomeActivity if the user was
 * fetched, or IntroTutorialActivity if not, and then finishes itself. A launch that is not the
 * task root closes at once, unless the stored "Logout_done" flag is true. That flag is reset to
 * false when it is used.
 */
package me.tangle.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import me.tangle.R;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.intro.tutorial.IntroTutorialActivity;
import me.tangle.tabs.HomeActivity;

public class SplashActivity extends AppBaseActivity {
    private final static String TAG = SplashActivity.class.getSimpleName();
    private AnalyticsHandler analyticsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.splash_activity);

	Log.i(TAG, "Is Root BEFORE = " + isTaskRoot());
	Log.i(TAG, "Was done Logout BEFORE= " + TangleApplication.getStorage().getBoolean("Logout_done"));

	analyticsHandler = new AnalyticsHandler(this);

	/**
	 * Check if it's root task created else if is second instance close it and return to the already created.
	 */
	if (isTaskRoot() || TangleApplication.getStorage().getBoolean("Logout_done")) {

	    // Clearing the flag here means one logout lets just one non-root launch through; after
	    // that, non-root launches close straight away again.
	    TangleApplication.getStorage().storeBoolean("Logout_done", false);
	    Log.i(TAG, "Is Root AFTER = " + isTaskRoot());
	    Log.i(TAG, "Was done Logout AFTER = " + TangleApplication.getStorage().getBoolean("Logout_done"));
	    // splash animation
	    final ImageView splashLogo = (ImageView) findViewById(R.id.splashlogo);
	    // fillAfter on both the set and the alpha keeps the logo fully opaque after the 1000 ms
	    // fade instead of reverting to its start state.
	    AnimationSet logoAnimation = new AnimationSet(true);
	    logoAnimation.setFillAfter(true);
	    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
	    alphaAnimation.setFillAfter(true);
	    alphaAnimation.setDuration(1000);
	    logoAnimation.addAnimation(alphaAnimation);
	    splashLogo.startAnimation(logoAnimation);
	    // shared preferences
	    AppStorage storage = AppStorage.getInstance();
	    // The singleton storage gets this activity as its context before the saved user is read
	    // from the device.
	    storage.setContext(this);

	    TangleApplication.getTangleUser().fetchFromDevice();
	    if (storage.getBoolean("sync_flag", false)) {
		Log.e(TAG, "SyncFlag value = " + storage.getBoolean("sync_flag"));
	    }

	    // The reset runs before navigation, so the next screens start with no sorting order;
	    // SortingFragment then finds a null SORTING_ORDER and selects its default button.
	    resetSharedVariables();
	    // The runnable is posted to this thread's looper and runs once after SPLASH_TIME_OUT, that
	    // is 2000 ms.
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    Intent intent;

		    // The result depends on fetchFromDevice above; if no user was fetched, the tutorial is
		    // opened instead of the home screen.
		    if (TangleApplication.getTangleUser().isFetched()) {
			Log.e(TAG, "User IS Fetched!");
			intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
		    } else {
			Log.e(TAG, "User is NOT Fetched! SharedPref EMPTY!");
			intent = new Intent(TangleApplication.getAppContext(), IntroTutorialActivity.class);
		    }

		    // NEW_TASK is needed because the start goes through the application context rather
		    // than an activity, and SINGLE_TOP reuses the target if it is already on top.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		    TangleApplication.getAppContext().startActivity(intent);
		    // close splash
		    finish();
		}
	    }, SPLASH_TIME_OUT);

	} else {
	    // A non-root launch finishes here without navigating, which returns the user to the task
	    // that is already running.
	    finish();
	}

    }

    /** Duration of wait **/
    private static int SPLASH_TIME_OUT = 2000;

    // /////////////////
    // Activity life //
    // /////////////////

    @Override
    public void onStart() {
	super.onStart();
	Log.v(TAG, "onStart()");

    }

    @Override
    public void onStop() {
	super.onStop();
	Log.v(TAG, "onStop()");
    }

    @Override
    public void onResume() {
	super.onResume();

	Log.v(TAG, "onResume()");

    }

    /**
     * Public and static so it can be called outside the splash flow; "SORTING_ORDER" is the same
     * key as SortingFragment.SORTING_ORDER_KEY, and "is_first_time" is set back to true.
     */
    public static void resetSharedVariables() {
	/** Clear stored sorting, filters and paging **/
    	TangleApplication.getStorage().storeString("SORTING_ORDER", null);
    	TangleApplication.getStorage().storeString("FILTER_PLACE", null);
    	TangleApplication.getStorage().storeString("FILTER_TIME", null);
    	TangleApplication.getStorage().storeString("FILTER_TIME", null);
    	TangleApplication.getStorage().storeString("paging_cards", null);
    	TangleApplication.getStorage().storeString("paging_people_liked", null);
    	TangleApplication.getStorage().storeString("paging_people_matched", null);
    	TangleApplication.getStorage().storeString("paging", null);
    	TangleApplication.getStorage().storeBoolean("is_first_time", true);
    }
    
}
