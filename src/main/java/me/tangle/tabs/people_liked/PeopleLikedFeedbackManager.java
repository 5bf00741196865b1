/*
 * Shows and hides the people-liked tab's status panels: the loading panel, the sorting-applied
 * loading panel, the no-people panel and the error panel. The panel views are held in static
 * fields that settingFeedbacks binds from the fragment's view, so it must run before the show
 * methods for loading, no-people and error. Each show or dismiss call also writes a boolean under
 * one of the VISIBILITY_ keys in application storage, and the isShowing methods read those flags
 * rather than the views. The retry buttons cancel the fragment's current GetPeopleLikedService and
 * start a new one whose sort key comes from the stored SORTING_ORDER.
 */
package me.tangle.tabs.people_liked;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.animation_listeners.HeartBeatListener;
import me.tangle.animation_listeners.SortingAnimationListener;
import me.tangle.application.TangleApplication;
import me.tangle.filters.SortingFragment;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

public class PeopleLikedFeedbackManager{
	
	/**
	 * Static, so every instance shares these references and the last call to settingFeedbacks or
	 * showLoadingSortingApplied decides which views they point to.
	 */
	private static ImageView loadingPeopleLikedImage = null;
	private static TextView loadingPeopleLikedText = null;
	private static TextView loadingPeopleLikedButton = null;
	private static ImageView iconTop = null;
	private static ImageView iconMiddle = null;
	private static ImageView iconBottom = null;
	private static TextView loadingPeopleLikedSortingText = null;
	private static TextView loadingPeopleLikedSortingButton = null;
	private static LinearLayout loadingPeopleLiked = null;
	private static LinearLayout loadingPeopleLikedSortingApplied = null;
	private static LinearLayout noPeopleLiked = null;
	private static TextView noPeopleLikedButton = null;
	private static RelativeLayout errorOccurred = null;
	private static TextView errorOccurredButton = null;
	/**
	 * Loaded in settingFeedbacks with a HeartBeatListener bound to loadingPeopleLikedImage, and
	 * started by showLoadingPeopleLiked.
	 */
	private static Animation heartBeatAnim = null;
	
	/**
	 * Cast to HomeActivity wherever the activity's handlers, fragment or page switching are
	 * needed.
	 */
	private FragmentActivity activity = null;
	private View fragmentView = null;
	
	// variables containing the information about if the feedback is showing on the screen or not
	public static final String VISIBILITY_LOADING_PEOPLE_LIKED = "visibility_loading_people_liked";
	/**
	 * These keys name storage flags that stay set until a dismiss method or clearSharedVariables
	 * writes false.
	 */
	public static final String VISIBILITY_LOADING_PEOPLE_LIKED_SORTING_APPLIED = "visibility_loading_people_liked_sorting_applied";
	public static final String VISIBILITY_FEEDBACK_NO_PEOPLE_LIKED = "visibility_feedback_no_people_liked";
	public static final String VISIBILITY_ERROR_OCCURRED_PEOPLE_LIKED = "visibility_error_occurred_people_liked";
	
	/**
	 * Registering with the activity's OnScreenHandler lets that handler drive the panels; the cast
	 * throws ClassCastException if the fragment is hosted by another activity type.
	 */
	public PeopleLikedFeedbackManager(PeopleLikedListFragment fragment, View view){
		this.activity = fragment.getActivity();
		this.fragmentView = view;
		((HomeActivity)activity).getOnScreenHandler().setPeopleLikedFeedbackManager(this);
	}
	
	// Loading People Liked - FEEDBACK MANAGER
	
	public void showLoadingPeopleLiked(){
		// Dereferences fields bound by settingFeedbacks, so calling it first throws
		// NullPointerException.
		loadingPeopleLiked.setVisibility(View.VISIBLE);
		loadingPeopleLikedImage.startAnimation(heartBeatAnim);
		loadingPeopleLikedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_people_liked));
		loadingPeopleLikedButton.setVisibility(View.INVISIBLE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_LIKED, true);
	}
	
	public void dismissLoadingPeopleLiked(){
		// Setting the animation to null detaches the heart-beat animation from the image before
		// the panel is hidden.
		loadingPeopleLikedImage.setAnimation(null);
		loadingPeopleLiked.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_LIKED, false);
	}
	
	public boolean isShowingLoadingPeopleLiked(){
		// Reflects the last stored flag, which can differ from the view's visibility if the views
		// were hidden without clearing storage.
		return TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_PEOPLE_LIKED);
	}
	
	/**
	 * Swaps the loading text for the taking-more-time message and reveals the retry button.
	 */
	public void showLoadingPeopleLikedIsTakingMoreTime(){
		loadingPeopleLikedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.taking_more_time_body));
		loadingPeopleLikedButton.setVisibility(View.VISIBLE);
		// Each call replaces the previous listener, so repeated calls leave one retry action.
		loadingPeopleLikedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingPeopleLikedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_people_liked));
				loadingPeopleLikedButton.setVisibility(View.INVISIBLE);
				// The old request is cancelled before the new one starts, so only the new request
				// reports results.
				killOldService();
				startNewService();
			}
		});
	}
	
	// Loading Sorting Applied - FEEDBACK MANAGER
	
	public void showLoadingSortingApplied(){
		loadingPeopleLikedSortingApplied.setVisibility(View.VISIBLE);
		
		// setting the correct sorting feedback when the old one was cleared.
		loadingPeopleLikedSortingText = (TextView)fragmentView.findViewById(R.id.loading_people_liked_sorting_text);
		loadingPeopleLikedSortingButton = (TextView)fragmentView.findViewById(R.id.loading_people_liked_sorting_button);
		loadingPeopleLikedSortingText.setText(TangleApplication.getAppContext().getResources().getString(R.string.sorting_loading_text));
		loadingPeopleLikedSortingButton.setVisibility(View.INVISIBLE);
		
		iconTop = (ImageView)fragmentView.findViewById(R.id.sorting_order_icon_top);
		iconMiddle = (ImageView)fragmentView.findViewById(R.id.sorting_order_icon_middle);
		iconBottom = (ImageView)fragmentView.findViewById(R.id.sorting_order_icon_bottom);
			
		// top icon
		Animation topAnimation = AnimationUtils.loadAnimation(activity, R.anim.sorting_top);
		// Each icon gets its own listener, given the activity, the icon and a distinct index.
		topAnimation.setAnimationListener(new SortingAnimationListener(activity, iconTop, 1));
		iconTop.startAnimation(topAnimation);
			
		// middle icon
		Animation middleAnimation = AnimationUtils.loadAnimation(activity, R.anim.sorting_middle);
		middleAnimation.setAnimationListener(new SortingAnimationListener(activity, iconMiddle, 2));
		iconMiddle.startAnimation(middleAnimation);
			
		// bottom icon
		Animation bottomAnimation = AnimationUtils.loadAnimation(activity, R.anim.sorting_bottom);
		bottomAnimation.setAnimationListener(new SortingAnimationListener(activity, iconBottom, 3));
		iconBottom.startAnimation(bottomAnimation);
		
		// The flag is written after all three animations are started.
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_LIKED_SORTING_APPLIED, true);
	}
	
	public void dismissLoadingSortingApplied(){
		// Null checks let dismiss run before any show, or twice in a row, without failing.
		if(iconTop != null){
			iconTop.clearAnimation();
		}
		
		if(iconMiddle != null){
			iconMiddle.clearAnimation();
		}
		
		if(iconBottom != null){
			iconBottom.clearAnimation();
		}
		
		// Nulling the icons makes a later dismiss skip clearAnimation until
		// showLoadingSortingApplied binds them again.
		iconTop = null;
		iconMiddle = null;
		iconBottom = null;
		
		loadingPeopleLikedSortingApplied.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_LIKED_SORTING_APPLIED, false);
	}
	
	public boolean isShowingLoadingSortingApplied(){
		return TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_PEOPLE_LIKED_SORTING_APPLIED);
	}
	
	public void showLoadingSortingAppliedIsTakingMoreTime(){
		// Uses the text and button found by showLoadingSortingApplied, so that method must have
		// run first.
		loadingPeopleLikedSortingText.setText(TangleApplication.getAppContext().getResources().getString(R.string.taking_more_time_body));
		loadingPeopleLikedSortingButton.setVisibility(View.VISIBLE);
		loadingPeopleLikedSortingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingPeopleLikedSortingText.setText(TangleApplication.getAppContext().getResources().getString(R.string.sorting_loading_text));
				loadingPeopleLikedSortingButton.setVisibility(View.INVISIBLE);
				killOldService();
				startNewService();
			}
		});
	}
	
	private void killOldService(){
		// dismissing the old service
		GetPeopleLikedService oldService = ((HomeActivity)activity).getPeopleLikedFragment().getGetPeopleLikedService();
		// The fragment holds no service if none was started, hence the null check.
		if(oldService != null){
			oldService.cancel();
		}
	}
	
	private void startNewService(){
		// Chooses the sort key: TIME_LAST_SEEN gives "last_time_seen"; null or TIME_LIKED gives
		// "like_time"; any other stored value starts no request.
		String sortingOrder = TangleApplication.getStorage().getString("SORTING_ORDER");
		
		if(sortingOrder != null && sortingOrder.equalsIgnoreCase(SortingFragment.SORTING_ORDER_TIME_LAST_SEEN)){
			// First tries the activity captured at construction; on NullPointerException it
			// repeats the same steps with the application's current activity, and that second
			// attempt is not guarded.
			try{
				// The loading-with-filters message is sent before the request runs, so the panel
				// appears before any result message arrives.
				HandlerUtility.sendMessage(((HomeActivity)activity).getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS);
				GetPeopleLikedService newService = new GetPeopleLikedService(((HomeActivity)activity).getPeopleLikedHandler(), "last_time_seen");
				newService.run();
			} catch(NullPointerException ex){
				ex.printStackTrace();
				// first attempt failed, trying again
				TangleApplication tangle = (TangleApplication)TangleApplication.getAppContext();
				// This local variable shadows the activity field for the retry only.
				HomeActivity activity = (HomeActivity)tangle.getCurrentActivity();
				
				HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS);
				GetPeopleLikedService newService = new GetPeopleLikedService(activity.getPeopleLikedHandler(), "last_time_seen");
				newService.run();
			}
		} else if(sortingOrder == null || (sortingOrder != null && sortingOrder.equalsIgnoreCase(SortingFragment.SORTING_ORDER_TIME_LIKED))){
			try{
				HandlerUtility.sendMessage(((HomeActivity)activity).getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS);
				GetPeopleLikedService newService = new GetPeopleLikedService(((HomeActivity)activity).getPeopleLikedHandler(), "like_time");
				newService.run();
			} catch(NullPointerException ex){
				ex.printStackTrace();
				// first attempt failed, trying again
				TangleApplication tangle = (TangleApplication)TangleApplication.getAppContext();
				HomeActivity activity = (HomeActivity)tangle.getCurrentActivity();
				
				HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS);
				GetPeopleLikedService newService = new GetPeopleLikedService(activity.getPeopleLikedHandler(), "like_time");
				newService.run();
			}
		}
	}
	
	// No More People Liked - FEEDBACK MANAGER
	
	public void showFeedbackNoPeopleLiked(){
		// Requires settingFeedbacks to have bound noPeopleLiked.
		noPeopleLiked.setVisibility(View.VISIBLE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_LIKED, true);
	}
	
	public void dismissFeedbackNoPeopleLiked(){
		noPeopleLiked.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_LIKED, false);
	}
	
	// Error Occurred - FEEDBACK MANAGER
	
	public void showFeedbackErrorOccurred(){
		errorOccurred.setVisibility(View.VISIBLE);
		// Retries by starting a new request directly; unlike the taking-more-time buttons it does
		// not call killOldService.
		errorOccurredButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startNewService();
			}
		});
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_LIKED, true);
	}
	
	public void dismissFeedbackErrorOccurred(){
		errorOccurred.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_LIKED, false);
	}
	
	public boolean isShowingFeedbackErrorOccurred(){
		// Read from storage, like the other isShowing methods.
		return TangleApplication.getStorage().getBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_LIKED);
	}
	
	// FEEDBACKS MANAGER
	
	/**
	 * This method links the feedbacks variable with the relative view on the screen.
	 */
	public void settingFeedbacks(){
		// Loading People Liked (FEEDBACK)
		loadingPeopleLiked = (LinearLayout)fragmentView.findViewById(R.id.loading_people_liked);
		// Binds every panel reference from fragmentView; it must run before the show and dismiss
		// methods for loading, no-people and error, and it ends by resetting all four storage
		// flags.
		loadingPeopleLikedImage = (ImageView)fragmentView.findViewById(R.id.loading_people_liked_image);
		loadingPeopleLikedText = (TextView)fragmentView.findViewById(R.id.loading_people_liked_text);
		loadingPeopleLikedButton = (TextView)fragmentView.findViewById(R.id.loading_people_liked_button);
		// Loaded with the application context, and its listener keeps the image just bound.
		heartBeatAnim = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.heart_beat);
		heartBeatAnim.setAnimationListener(new HeartBeatListener(activity, loadingPeopleLikedImage));
		
		// Loading Sorting Applied (FEEDBACK)
		loadingPeopleLikedSortingApplied = (LinearLayout)fragmentView.findViewById(R.id.loading_people_liked_sorting_applied);
		
		// No More People Liked (FEEDBACK)
		noPeopleLiked = (LinearLayout)fragmentView.findViewById(R.id.no_people_liked);
		noPeopleLikedButton = (TextView)fragmentView.findViewById(R.id.no_people_liked_button);
		// The button switches the activity to page 0 through onPageSelected.
		noPeopleLikedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeActivity)activity).onPageSelected(0);
			}
		});
		
		// Error Occurred (FEEDBACK)
		errorOccurred = (RelativeLayout)fragmentView.findViewById(R.id.feedback_error_occurred);
		// Its click listener is attached later, in showFeedbackErrorOccurred.
		errorOccurredButton = (TextView)fragmentView.findViewById(R.id.error_occurred_button);
		
		// Clear shared variables
		clearSharedVariables();
	}
	
	/**
	 * This method hides all the feedbacks views.
	 */
	public void clearFeedbacks(){
		// Each view is checked for null so clearFeedbacks is harmless before settingFeedbacks has
		// run.
		if(loadingPeopleLiked != null){
			loadingPeopleLiked.setVisibility(View.GONE);
		}
		if(loadingPeopleLikedSortingApplied != null){
			loadingPeopleLikedSortingApplied.setVisibility(View.GONE);
		}
		if(noPeopleLiked != null){
			noPeopleLiked.setVisibility(View.GONE);
		}
		if(errorOccurred != null){
			errorOccurred.setVisibility(View.GONE);
		}
		// Resetting the flags keeps isShowingSomething consistent with the now-hidden views.
		clearSharedVariables();
	}
	
	/**
	 * This method makes all the shared variables false.
	 */
	public static void clearSharedVariables(){
		// Static so callers can reset the flags without an instance; it touches storage only, not
		// the views.
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_LIKED, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_PEOPLE_LIKED_SORTING_APPLIED, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_LIKED, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_LIKED, false);
	}
	
	public boolean isShowingSomething(){
		// True if any of the four stored flags is true.
		return (TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_PEOPLE_LIKED) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_PEOPLE_LIKED_SORTING_APPLIED) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_LIKED) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_ERROR_OCCURRED_PEOPLE_LIKED));
	}

}
