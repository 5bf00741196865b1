/*
 * Shows and hides the loading, no-matches and error feedback views of the people-matched screen.
 * It also records in the application's storage whether the loading and error views are showing.
 * The constructor registers the instance with the activity's OnScreenHandler, and settingFeedbacks
 * must run before any show or dismiss call, because it looks up the views the other methods use.
 * The view fields are static, so every instance shares the views found by the latest
 * settingFeedbacks call. The retry buttons start a new GetPeopleMatchedService bound to the
 * activity's people-matched handler, and the taking-more-time retry cancels the running one first.
 */
package me.tangle.tabs.people_matched;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.animation_listeners.HeartBeatListener;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

/**
 * This class is responsible for displaying the correct UI feedbacks to the user on the PeopleMatchedFragment.
 */
public class PeopleMatchedFeedbackManager {

	/**
	 * Cast to HomeActivity wherever it is used, so the fragment must be attached to a
	 * HomeActivity.
	 */
	private FragmentActivity activity;
	/**
	 * Root view in which settingFeedbacks looks up every feedback view.
	 */
	private View fragmentView;
	
	/**
	 * Null until settingFeedbacks runs; only clearFeedbacks checks for null, and the other methods
	 * assume the views are set.
	 */
	private static LinearLayout loadingPeopleMatched = null;
	private static ImageView loadingPeopleMatchedImage = null;
	private static TextView loadingPeopleMatchedText = null;
	private static TextView loadingPeopleMatchedButton = null;
	/**
	 * Loaded once per settingFeedbacks call and started on the loading image each time loading is
	 * shown.
	 */
	private static Animation heartBeatAnim = null;
	
	private static LinearLayout noPeopleMatched = null;
	private static TextView noPeopleMatchedButton = null;
	
	private static RelativeLayout errorOccurred = null;
	private static TextView errorOccurredButton = null;
	
	// SHARED VISIBILITY VARIABLES
	public static final String VISIBILITY_LOADING_PEOPLE_MATCHED = "visibility_loading_people_matched";
	public static final String VISIBILITY_FEEDBACK_NO_PEOPLE_MATCHED = "visibility_feedback_no_people_matched";
	public static final String VISIBILITY_ERROR_OCCURRED_PEOPLE_MATCHED = "visibility_error_occurred_people_matched";

	
	/**
	 * Takes the activity from the fragment, so the fragment must already be attached; the last
	 * line hands this instance to the activity's OnScreenHandler.
	 */
	public PeopleMatchedFeedbackManager(PeopleMatchedListFragment likedListFragment, View fragmentView) {
		this.activity = likedListFragment.getActivity();
		this.fragmentView = fragmentView;
		((HomeActivity) activity).getOnScreenHandler().setPeopleMatchedFeedbackManager(this);
	}
	
	/**
	 * Shows in the UI that we are loading the people matched.
	 */
	public void showLoadingPeopleMatched() {
		// Resets the text to the loading message and hides the retry button, so loading shown
		// after a taking-more-time prompt starts from the plain state.
		loadingPeopleMatched.setVisibility(View.VISIBLE);
		loadingPeopleMatchedImage.startAnimation(heartBeatAnim);
		loadingPeopleMatchedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_people_tangled));
		loadingPeopleMatchedButton.setVisibility(View.INVISIBLE);
		
		// add shared variable to keep track if it is showing or not
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_MATCHED, true);
	}
	
	public void dismissLoadingPeopleMatched() {
		// Clears the heartbeat animation before hiding the view, then stores false so
		// isShowingLoadingPeopleMatched reports false.
		loadingPeopleMatchedImage.setAnimation(null);
		loadingPeopleMatched.setVisibility(View.GONE);
		
		// add shared variable to keep track if it is showing or not
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_MATCHED, false);
	}
	
	public boolean isShowingLoadingPeopleMatched() {
		// Reads the stored flag rather than the view's visibility, so the result reflects the last
		// show, dismiss or clearSharedVariables call.
		return TangleApplication.getStorage().getBoolean(PeopleMatchedFeedbackManager.VISIBILITY_LOADING_PEOPLE_MATCHED);
	}
	
	public void showLoadingPeopleMatchedIsTakingMoreTime() {
		// Swaps the loading text for the taking-more-time message and reveals the retry button
		// while the loading view stays visible; each call installs a new click listener in place
		// of the previous one.
		loadingPeopleMatchedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.taking_more_time_body));
		loadingPeopleMatchedButton.setVisibility(View.VISIBLE);
		loadingPeopleMatchedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TAG", "Testing click button");
				// On retry the text and button return to the plain loading state, then the old
				// service is cancelled before the new one is created.
				loadingPeopleMatchedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_people_tangled));
				loadingPeopleMatchedButton.setVisibility(View.INVISIBLE);
				killOldService();
				startNewService(); // call new service to force update
			}
		});
	}
	
	/**
	 * Finds the running service through the activity's people-matched fragment; when none has been
	 * stored there, nothing is cancelled.
	 */
	private void killOldService() {
		// cancel OLD service that was loading more than needed
		GetPeopleMatchedService oldService = ((HomeActivity) activity).getPeopleMatchedFragment().getGetPeopleMatchedService();
		if (oldService != null)
			oldService.cancel();
	}
	
	/**
	 * Just start a new Service with no validations at all.
	 */
	private void startNewService() {
		// Sends the show-loading message, then builds a service bound to the activity's
		// people-matched handler and calls run on the current thread. If a NullPointerException
		// escapes, the catch repeats both steps using the application's current activity instead.
		try {
			// 51: show loading people matched
			HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_SHOW_LOADING);
			GetPeopleMatchedService newService = new GetPeopleMatchedService(((HomeActivity) activity).getPeopleMatchedHandler());
			newService.run();
		} catch (NullPointerException e) {
			e.printStackTrace();
			TangleApplication tangle = (TangleApplication) TangleApplication.getAppContext();
			HomeActivity activity = (HomeActivity) tangle.getCurrentActivity();
			HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_SHOW_LOADING);
			GetPeopleMatchedService newService = new GetPeopleMatchedService(activity.getPeopleMatchedHandler());
			newService.run();
		}
	}
	
	/**
	 * Shows the feedback "No people matched" in the UI
	 */
	public void showFeedbackNoPeopleMatched() {
		noPeopleMatched.setVisibility(View.VISIBLE);
	}
	
	public void dismissFeedbackNoPeopleMatched() {
		noPeopleMatched.setVisibility(View.GONE);
	}
	
	public void showFeedbackErrorOccurred() {
		// The retry listener is set each time the error view is shown; it starts a new service
		// without cancelling an old one and does not hide this view itself.
		errorOccurred.setVisibility(View.VISIBLE);
		errorOccurredButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNewService(); // call new service to force update
			}
		});
		TangleApplication.getStorage().storeBoolean(PeopleMatchedFeedbackManager.VISIBILITY_ERROR_OCCURRED_PEOPLE_MATCHED, true);
	}
	
	public void dismissFeedbackErrorOccurred() {
		errorOccurred.setVisibility(View.GONE);
		// Hiding also resets the stored flag that isShowingFeedbackErrorOccurred reads.
		TangleApplication.getStorage().storeBoolean(PeopleMatchedFeedbackManager.VISIBILITY_ERROR_OCCURRED_PEOPLE_MATCHED, false);
	}
	
	public boolean isShowingFeedbackErrorOccurred() {
		return TangleApplication.getStorage().getBoolean(PeopleMatchedFeedbackManager.VISIBILITY_ERROR_OCCURRED_PEOPLE_MATCHED);
	}
	
	/**
	 * Setting the feedbacks in the UI and their listeners if necessary.
	 */
	public void settingFeedbacks() {
		/** loadingPeopleMatched **/
		loadingPeopleMatched = (LinearLayout) fragmentView.findViewById(R.id.loading_tangled_people);
		loadingPeopleMatchedImage = (ImageView) fragmentView.findViewById(R.id.loading_tangled_people_image);
		loadingPeopleMatchedText = (TextView) fragmentView.findViewById(R.id.loading_tangled_people_text);
		loadingPeopleMatchedButton = (TextView) fragmentView.findViewById(R.id.loading_tangled_people_button);
		
		// animation
		heartBeatAnim = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.heart_beat);
		// The HeartBeatListener receives the loading image along with the activity.
		heartBeatAnim.setAnimationListener(new HeartBeatListener(activity, loadingPeopleMatchedImage));
		
		/** noPeopleMatched **/
		noPeopleMatched = (LinearLayout) fragmentView.findViewById(R.id.no_tangled_people);
		noPeopleMatchedButton = (TextView) fragmentView.findViewById(R.id.no_tangled_people_button);
		// The no-matches button switches the activity to page 0.
		noPeopleMatchedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) activity).onPageSelected(0);
			}
		});
		
		/** errorOccurred **/
		errorOccurred = (RelativeLayout) fragmentView.findViewById(R.id.feedback_error_occurred);
		errorOccurredButton = (TextView) fragmentView.findViewById(R.id.error_occurred_button);
		
		// make sure we clear the variables from shared storage
		clearSharedVariables();
	}
	
	/**
	 * Clear the views.
	 */
	public void clearFeedbacks() {
		// Each view is null-checked, so this can run before settingFeedbacks; the stored flags are
		// reset either way.
		if (loadingPeopleMatched != null)
			loadingPeopleMatched.setVisibility(View.GONE);
		if (noPeopleMatched != null)
			noPeopleMatched.setVisibility(View.GONE);
		if (errorOccurred != null)
			errorOccurred.setVisibility(View.GONE);
		clearSharedVariables();
	}
	
	/**
	 * Should be called every time we clear the view
	 */
	public static void clearSharedVariables() {
		// Static, so the three flags can be reset without an instance; afterwards
		// isShowingSomething returns false until a show method stores true again.
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_MATCHED, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_MATCHED, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_MATCHED, false);
	}
	
	/**
	 * True when any of the three stored flags is true; for example, after showLoadingPeopleMatched
	 * then dismissFeedbackErrorOccurred it stays true because the loading flag is still set.
	 */
	public boolean isShowingSomething() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_PEOPLE_MATCHED) 
				|| TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_MATCHED) 
				|| TangleApplication.getStorage().getBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_MATCHED);
	}
	
}
