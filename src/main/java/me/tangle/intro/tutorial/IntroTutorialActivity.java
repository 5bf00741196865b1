package me.tangle.intro.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import me.tangle.R;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.menu.settings.account.delete.DeleteUserAccountHandler;
import me.tangle.utility.HandlerUtility;

/**
 * The screen before login: the intro pages in a ViewPager, ending on the login page, with the
 * Facebook login button in the bar below. The Facebook session's outcome goes to the
 * LoginFacebookHandler, which runs the rest of the login.
 */
public class IntroTutorialActivity extends AppBaseActivity
{
	private static final String TAG = IntroTutorialActivity.class.getSimpleName();
	private PageIndicator mIndicator;
	private PagerAdapter mPagerAdapter = null;
	private ViewPager pager; //View that holds the fragments
	private UiLifecycleHelper uiHelper;
	private LoginFacebookHandler loginFacebookHandler;
	private boolean loginDone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_tutorial_activity);

		// The handler must exist before the session can report anything.
		loginFacebookHandler = new LoginFacebookHandler(this);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// Added only on first creation; after a configuration change the FragmentManager restores it.
		if (fm.findFragmentById(android.R.id.content) == null) {
			IntroTutorialFragment introFragment = new IntroTutorialFragment();
			fm.beginTransaction().add(android.R.id.content, introFragment).commit();
		}

		// TutorialFragmentsManager adds the login page only when this is the current activity, so
		// it registers before the pages are built.
		TangleApplication tangleApp = (TangleApplication) TangleApplication.getAppContext();
		tangleApp.setCurrentActivity(this);

		// IntroTutorialFragment reads getPager() in onCreateView, so the pager is set here, before
		// the committed transaction executes.
		initializeTutorialFragments();

		// Started this way after the account was deleted.
		if (getIntent().getBooleanExtra(DeleteUserAccountHandler.SHOW_DELETE_USER_TOAST, false)) {
			Toast.makeText(this, R.string.user_deleted, Toast.LENGTH_LONG).show();
		}
	}

	private void initializeTutorialFragments()
	{
		List<Fragment> tutorialFragments = TutorialFragmentsManager.instantiateTutoralFragments(this);

		//Setting LoginFragment
		TutorialFragmentsManager.setUpLoginFragment(this);

		//Instantiating Adapter
		mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), tutorialFragments);

		//Setting Adapter to ViewPager
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		pager.setAdapter(mPagerAdapter);

		//Setting Indicator
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setCurrentItem(0);

		//Setting Fragments Content
		TutorialFragmentsManager.settingTutorialFragments(this, pager, mIndicator);
	}

	/**
	 * Hands the session to the login handler: opened (FACEBOOK_SESSION_OPEN), closed
	 * (FACEBOOK_SESSION_CLOSED) or failed (FACEBOOK_SESSION_ERROR).
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.v(TAG, "Facebook session state: " + state);
			if (exception != null) {
				HandlerUtility.sendMessage(loginFacebookHandler, LoginFacebookHandler.FACEBOOK_SESSION_ERROR, session);
			} else if (state.isOpened()) {
				HandlerUtility.sendMessage(loginFacebookHandler, LoginFacebookHandler.FACEBOOK_SESSION_OPEN, session);
			} else if (state.isClosed()) {
				HandlerUtility.sendMessage(loginFacebookHandler, LoginFacebookHandler.FACEBOOK_SESSION_CLOSED, session);
			}
		}
	};

	public ViewPager getPager() {
		return pager;
	}

	public void setLoginDone(boolean loginDone) {
		this.loginDone = loginDone;
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
