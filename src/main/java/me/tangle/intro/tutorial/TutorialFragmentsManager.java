/*
 * Builds the pages of a swipeable tutorial and drives what each page shows as the user moves
 * through a ViewPager. instantiateTutoralFragments creates five page fragments, plus a sixth login
 * page when the current activity is the intro activity, and records which activity is running.
 * settingTutorialFragments then reacts to each page selection: it hides the neighbouring page
 * layouts, shows the current one, fills its texts for intro or tutorial mode and wires its
 * continue button to the next position. All state lives in static fields shared by every method
 * and listener: the host activity, the pager, the current layout and the pixel heights computed by
 * setUpLoginFragment. On the login page a privacy panel toggles between showPrivacyDetails and
 * hidePrivacyDetails, which read those heights, so they stay zero until setUpLoginFragment has
 * run.
 */
package me.tangle.intro.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.PageIndicator;

import java.util.List;
import java.util.Vector;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

public class TutorialFragmentsManager {

	/**
	 * fragmentBefore and fragmentAfter hold a neighbouring layout only long enough to hide it and
	 * are then nulled; fragmentVisible keeps the last layout shown, which the privacy methods
	 * later resize and animate.
	 */
	static RelativeLayout fragmentVisible, fragmentAfter, fragmentBefore;
	/**
	 * Set by settingTutorialFragments and read later by the click listeners and privacy methods,
	 * so every listener acts on the most recently registered activity and pager.
	 */
	static ViewPager pager;
	static SherlockFragmentActivity activity;
	/**
	 * Pixel heights for the login page's privacy panel, filled by setUpLoginFragment; as static
	 * ints they are zero until that method runs.
	 */
	private static int translationHeight, tutorialBottomBarHeight, bottomBarNewHeight;
	private static TangleApplication tangleApp;
	/**
	 * Recorded by instantiateTutoralFragments and compared in the page listener to choose intro or
	 * tutorial texts and buttons, so that method must run before any page is selected.
	 */
	static String activityName;

	/**
	 * Returns the page fragments in pager order, so index 0 to 4 matches the positions the page
	 * listener handles, and index 5 (intro only) is the login page. As a side effect it stores the
	 * running activity's class name in activityName.
	 */
	public static List<Fragment> instantiateTutoralFragments(
			SherlockFragmentActivity ac) {
		List<Fragment> fragments = new Vector<Fragment>();
		// Must do it in order !!!
		fragments.add(Fragment.instantiate(ac,
				TutorialFragmentsManager.FirstTutotialFragment.class.getName()));
		fragments
				.add(Fragment.instantiate(ac,
						TutorialFragmentsManager.SecondTutorialFragment.class
								.getName()));
		fragments
				.add(Fragment.instantiate(ac,
						TutorialFragmentsManager.ThirdTutorialFragment.class
								.getName()));
		fragments
				.add(Fragment.instantiate(ac,
						TutorialFragmentsManager.ForthTutorialFragment.class
								.getName()));
		fragments
				.add(Fragment.instantiate(ac,
						TutorialFragmentsManager.FifthTutorialFragment.class
								.getName()));
		// The current activity comes from the application object, not from the argument; only the
		// intro activity gets the sixth login page, giving six pages there and five otherwise.
		tangleApp = (TangleApplication) TangleApplication.getAppContext();
		activityName = tangleApp.getCurrentActivity().getClass().getName();

		if (activityName == IntroTutorialActivity.class.getName()) {
			fragments
					.add(Fragment.instantiate(ac,
							TutorialFragmentsManager.LastTutorialFragment.class
									.getName()));
		}
		return fragments;
	}

	/**
	 * Stores the activity and pager in the static fields and registers the listener on the
	 * indicator rather than on the pager itself.
	 */
	public static void settingTutorialFragments(AppBaseActivity ac,
			ViewPager p, PageIndicator mIndicator) {
		activity = ac;
		pager = p;
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// For each position p the handler hides layout p-1 and p+1 where they exist, shows
				// layout p and makes its continue button scroll smoothly to p+1. For example,
				// selecting position 2 hides the second and fourth layouts, shows the third and
				// sends its button to position 3.
				if (position == 0) {
					// Going into fragment 1
					fragmentAfter = (RelativeLayout) activity
							.findViewById(R.id.second_fragment_layout);
					fragmentAfter.setVisibility(View.GONE);
					// Only the hiding matters for the neighbour; the reference is dropped so that
					// fragmentVisible remains the one layout tracked across selections.
					fragmentAfter = null;

					fragmentVisible = (RelativeLayout) activity
							.findViewById(R.id.first_fragment_layout);
					fragmentVisible.setVisibility(View.VISIBLE);

					// Continue button
					ImageView continueButton = (ImageView) activity
							.findViewById(R.id.first_fragment_continue_button);
					continueButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pager.setCurrentItem(1, true);
						}
					});

					TextView title = (TextView) activity
							.findViewById(R.id.first_fragment_title);
					TextView text = (TextView) activity
							.findViewById(R.id.first_fragment_body);

					// The same views show different strings in intro and tutorial mode; if
					// activityName matches neither class name, the texts stay as inflated from the
					// layout.
					if (activityName == IntroTutorialActivity.class.getName()) {
						title.setText(R.string.intro1_title);
						text.setText(R.string.intro1_body);
					} else if (activityName == TutorialActivity.class.getName()) {
						title.setText(R.string.tutorial1_title);
						text.setText(R.string.tutorial1_body);
					}

				} else if (position == 1) {
					// Going into fragment 2
					fragmentBefore = (RelativeLayout) activity
							.findViewById(R.id.first_fragment_layout);
					fragmentBefore.setVisibility(View.GONE);
					fragmentBefore = null;

					fragmentAfter = (RelativeLayout) activity
							.findViewById(R.id.third_fragment_layout);
					fragmentAfter.setVisibility(View.GONE);
					fragmentAfter = null;

					fragmentVisible = (RelativeLayout) activity
							.findViewById(R.id.second_fragment_layout);
					fragmentVisible.setVisibility(View.VISIBLE);

					// Continue button
					ImageView continueButton = (ImageView) activity
							.findViewById(R.id.second_fragment_continue_button);
					continueButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pager.setCurrentItem(2, true);
						}
					});

					TextView text = (TextView) activity
							.findViewById(R.id.second_fragment_body);
					if (activityName == IntroTutorialActivity.class.getName()) {
						text.setText(R.string.intro2_body);
					} else if (activityName == TutorialActivity.class.getName()) {
						text.setText(R.string.tutorial2_body);
					}

				} else if (position == 2) {
					// Going into fragment 3
					fragmentBefore = (RelativeLayout) activity
							.findViewById(R.id.second_fragment_layout);
					fragmentBefore.setVisibility(View.GONE);
					fragmentBefore = null;

					fragmentAfter = (RelativeLayout) activity
							.findViewById(R.id.fourth_fragment_layout);
					fragmentAfter.setVisibility(View.GONE);
					fragmentAfter = null;

					fragmentVisible = (RelativeLayout) activity
							.findViewById(R.id.third_fragment_layout);
					fragmentVisible.setVisibility(View.VISIBLE);

					// Continue button
					ImageView continueButton = (ImageView) activity
							.findViewById(R.id.third_fragment_continue_button);
					continueButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pager.setCurrentItem(3, true);
						}
					});
					TextView text = (TextView) activity
							.findViewById(R.id.third_fragment_body);
					if (activityName == IntroTutorialActivity.class.getName()) {
						text.setText(R.string.intro3_body);
					} else if (activityName == TutorialActivity.class.getName()) {
						text.setText(R.string.tutorial3_body);
					}
				} else if (position == 3) {
					// Going into fragment 4
					fragmentBefore = (RelativeLayout) activity
							.findViewById(R.id.third_fragment_layout);
					fragmentBefore.setVisibility(View.GONE);
					fragmentBefore = null;

					fragmentAfter = (RelativeLayout) activity
							.findViewById(R.id.fifth_fragment_layout);
					fragmentAfter.setVisibility(View.GONE);
					fragmentAfter = null;

					fragmentVisible = (RelativeLayout) activity
							.findViewById(R.id.fourth_fragment_layout);
					fragmentVisible.setVisibility(View.VISIBLE);

					// Continue button
					ImageView continueButton = (ImageView) activity
							.findViewById(R.id.fourth_fragment_continue_button);
					// The fourth page's button switches to the intro-next image before being wired
					// to position 4.
					continueButton.setImageResource(R.drawable.button_selector_intro_next);
					continueButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pager.setCurrentItem(4, true);
						}
					});
					TextView text = (TextView) activity
							.findViewById(R.id.fourth_fragment_body);
					if (activityName == IntroTutorialActivity.class.getName()) {
						text.setText(R.string.intro4_body);
					} else if (activityName == TutorialActivity.class.getName()) {
						text.setText(R.string.tutorial4_body);
					}

				} else if (position == 4) {
					// Going into fragment 5
					fragmentBefore = (RelativeLayout) activity
							.findViewById(R.id.fourth_fragment_layout);
					fragmentBefore.setVisibility(View.GONE);
					fragmentBefore = null;

					// Only the intro flow has a login page after this one, so only it hides the
					// login layout and resets the privacy views to their collapsed look: summary
					// row visible, details title and scroll view gone.
					if (activityName == IntroTutorialActivity.class.getName()) {
						fragmentAfter = (RelativeLayout) activity
								.findViewById(R.id.login_fragment_layout);
						fragmentAfter.setVisibility(View.GONE);
						fragmentAfter = null;
						RelativeLayout privacy = (RelativeLayout) activity
								.findViewById(R.id.login_privacy_policy);
						privacy.setVisibility(View.VISIBLE);
						RelativeLayout privacyDetailsTitle = (RelativeLayout) activity
								.findViewById(R.id.login_privacy_policy_details_title);
						privacyDetailsTitle.setVisibility(View.GONE);
						ScrollView privacyDetailsScrollView = (ScrollView) activity
								.findViewById(R.id.login_privacy_policy_details_scrollview);
						privacyDetailsScrollView.setVisibility(View.GONE);
					}

					// At this point fragmentVisible still holds the previously shown layout; when
					// returning from the login page that is the login layout, whose slide-up
					// animation keeps its end state because showPrivacyDetails sets fill-after, so
					// it is cleared here before the reference moves on.
					fragmentVisible.clearAnimation();
					
					fragmentVisible = (RelativeLayout) activity
							.findViewById(R.id.fifth_fragment_layout);
					fragmentVisible.setVisibility(View.VISIBLE);

					// Continue button
					ImageView continueButton = (ImageView) activity
							.findViewById(R.id.fifth_fragment_continue_button);
					// In intro mode the fifth page leads on to the login page at position 5; in
					// tutorial mode it is the last page, so the button shows the done image and
					// closes the activity instead.
					if (activityName == IntroTutorialActivity.class.getName()) {
						continueButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pager.setCurrentItem(5, true);
							}
						});
					} else if (activityName == TutorialActivity.class.getName()) {
						continueButton.setImageResource(R.drawable.button_selector_intro_next_done);
						continueButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.finish();
							}
						});
					}

					TextView text = (TextView) activity
							.findViewById(R.id.fifth_fragment_body);
					if (activityName == IntroTutorialActivity.class.getName()) {
						text.setText(R.string.intro5_body);
					} else if (activityName == TutorialActivity.class.getName()) {	
						text.setText(R.string.tutorial5_body);
					}

				} else if (position == 5) {
					// Going into fragment 6
					fragmentBefore = (RelativeLayout) activity
							.findViewById(R.id.fifth_fragment_layout);
					fragmentBefore.setVisibility(View.GONE);
					fragmentBefore = null;

					// The login layout must become fragmentVisible before hidePrivacyDetails runs,
					// because that method resizes whatever fragmentVisible holds to the collapsed
					// bar height.
					fragmentVisible = (RelativeLayout) activity
							.findViewById(R.id.login_fragment_layout);
					fragmentVisible.setVisibility(View.VISIBLE);
					hidePrivacyDetails();
					ImageView privacyButton = (ImageView) activity
							.findViewById(R.id.login_privacy_policy_button);
					// Replaces the listener that hidePrivacyDetails just installed, so this open
					// also sends an analytics message; once the panel is hidden again
					// hidePrivacyDetails installs its plain listener, so later opens send none
					// until this page is selected again.
					privacyButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("TESTING UI", "Click button privacy");
							showPrivacyDetails();
							HandlerUtility.sendMessage(new AnalyticsEventsHandler(), AnalyticsEventsHandler.PRIVACY_POLICY_BUTTON_LOGIN_CLICKED);
						}
					});
				}
			}

			// Scroll callbacks are left empty; only page selection drives what is shown.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Each page fragment inflates its own layout with attachToRoot false, leaving attachment to
	 * the pager, and returns null when no container is given. The cast expects the layout's root
	 * to be a LinearLayout.
	 */
	public static class FirstTutotialFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return container == null ? null : (LinearLayout) inflater.inflate(
					R.layout.intro_tutorial_fragment_1, container, false);
		}
	}

	public static class SecondTutorialFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return container == null ? null : (LinearLayout) inflater.inflate(
					R.layout.intro_tutorial_fragment_2, container, false);
		}
	}

	public static class ThirdTutorialFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return container == null ? null : (LinearLayout) inflater.inflate(
					R.layout.intro_tutorial_fragment_3, container, false);
		}
	}

	public static class ForthTutorialFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return container == null ? null : (LinearLayout) inflater.inflate(
					R.layout.intro_tutorial_fragment_4, container, false);
		}
	}

	public static class FifthTutorialFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return container == null ? null : (LinearLayout) inflater.inflate(
					R.layout.intro_tutorial_fragment_5, container, false);
		}
	}

	public static class LastTutorialFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Unlike the other pages, the login layout's root is cast to a RelativeLayout.
			return container == null ? null : (RelativeLayout) inflater.inflate(
					R.layout.intro_tutorial_fragment_6, container, false);
		}
	}

	/**
	 * Setup values for login fragment animations
	 */
	public static void setUpLoginFragment(SherlockFragmentActivity activity) {
		// DisplayUtility is set up with this activity before its height getters are used.
		DisplayUtility.setup(activity);
		int statusBarHeight = getStatusBarHeight(activity);
		float DisplayDpHeight = DisplayUtility.getDpHeight();
		float DisplayPixelHeight = DisplayUtility.getPixels(DisplayDpHeight);
		float density = DisplayPixelHeight / DisplayDpHeight;
		int tutorialTopMargin = (int) activity.getResources().getDimension(
				R.dimen.tutorial_top_margin);
		tutorialBottomBarHeight = (int) activity.getResources().getDimension(
				R.dimen.tutorial_bottom_bar);
		// The expanded panel fills the screen below the status bar and the tutorial top margin,
		// and translationHeight is how much taller it is than the collapsed bar. For example, a
		// 1920 px screen, 75 px status bar and 150 px margin give 1695 px, and a 200 px bar gives
		// a translation of 1495 px. getDimension values are truncated to whole pixels by the
		// casts.
		bottomBarNewHeight = (int) (DisplayPixelHeight - statusBarHeight
				- tutorialTopMargin);
		translationHeight = bottomBarNewHeight - tutorialBottomBarHeight;

	}

	/**
	 * Get height of the status bar
	 */
	public static int getStatusBarHeight(SherlockFragmentActivity activity) {
		int result = 0;
		// The height is looked up by name from the platform's own resources; getIdentifier returns
		// 0 when no such resource exists, so the result then stays 0.
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Hide privacy details
	 */
	static void hidePrivacyDetails() {
		// Collapses the login layout back to the bottom bar height by changing the height field of
		// its existing layout params, then restores the summary text, the down-arrow icon and a
		// listener that reopens the details.
		ViewGroup.LayoutParams param = fragmentVisible.getLayoutParams();
		param.height = tutorialBottomBarHeight;
		RelativeLayout privacy = (RelativeLayout) activity
				.findViewById(R.id.login_privacy_policy_text);
		privacy.setVisibility(View.VISIBLE);
		ImageView privacyButton = (ImageView) activity
				.findViewById(R.id.login_privacy_policy_button);
		privacyButton.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.ic_next_below_24));
		privacyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TESTING UI", "Click button privacy");
				showPrivacyDetails();
			}
		});
		RelativeLayout privacyDetailsTitle = (RelativeLayout) activity
				.findViewById(R.id.login_privacy_policy_details_title);
		privacyDetailsTitle.setVisibility(View.GONE);
		ScrollView privacyDetailsScrollView = (ScrollView) activity
				.findViewById(R.id.login_privacy_policy_details_scrollview);
		privacyDetailsScrollView.setVisibility(View.GONE);
		ImageView loginFragmentImage = (ImageView) activity
				.findViewById(R.id.login_fragment_clickable);
		// The full-screen image stops taking taps while collapsed; showPrivacyDetails makes it
		// clickable again so a tap on it closes the panel.
		loginFragmentImage.setClickable(false);

	}

	/**
	 * Show privacy details
	 */
	static void showPrivacyDetails() {
		// Starts the layout translationHeight pixels lower and slides it up to its own place over
		// 500 ms while its height grows to bottomBarNewHeight. With the example numbers it starts
		// 1495 px down, so the 1695 px panel appears to rise from where the 200 px bar sat.
		// Fill-after keeps the final position once the animation ends.
		TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0,
				translationHeight, 0);
		slideUpAnimation.setDuration(500);
		slideUpAnimation.setFillAfter(true);
		fragmentVisible.startAnimation(slideUpAnimation);
		ViewGroup.LayoutParams param = fragmentVisible.getLayoutParams();
		param.height = bottomBarNewHeight;
		Log.d("TESTING UI", "Animation started");

		RelativeLayout privacy = (RelativeLayout) activity
				.findViewById(R.id.login_privacy_policy_text);
		// INVISIBLE rather than GONE keeps the summary row's space in the layout while the details
		// cover it.
		privacy.setVisibility(View.INVISIBLE);
		ImageView privacyButton = (ImageView) activity
				.findViewById(R.id.login_privacy_policy_button);
		privacyButton.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.ic_next_up_24));

		RelativeLayout privacyDetailsTitle = (RelativeLayout) activity
				.findViewById(R.id.login_privacy_policy_details_title);
		privacyDetailsTitle.setVisibility(View.VISIBLE);

		ScrollView privacyDetailsScrollView = (ScrollView) activity
				.findViewById(R.id.login_privacy_policy_details_scrollview);
		privacyDetailsScrollView.setVisibility(View.VISIBLE);

		// While the panel is open, both this image and the privacy button close it, each through
		// hidePrivacyDetails.
		ImageView loginFragmentImage = (ImageView) activity
				.findViewById(R.id.login_fragment_clickable);
		loginFragmentImage.setClickable(true);
		loginFragmentImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePrivacyDetails();
			}
		});

		privacyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePrivacyDetails();
			}
		});
	}

	/**
	 * The getter and setter of this instance work on the static pager, so a change through any
	 * instance is seen by every listener and by the privacy methods.
	 */
	public ViewPager getPager() {
		return pager;
	}

	public void setPager(ViewPager pager) {
		TutorialFragmentsManager.pager = pager;
	}
}
