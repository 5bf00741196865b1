/*
 * Controls the overlay messages laid over the cards screen: two loading animations, empty-result
 * notices, a distance slider, a discovery on/off switch and an error notice. settingFeedbacks
 * looks up the container layouts into static fields. Each show method then finds its inner views,
 * makes its container visible, wires any button and writes true under its VISIBILITY_ key in
 * application storage; the matching dismiss method hides the container and writes false. Buttons
 * restart card fetching by posting a loading message to the home activity's OnScreenHandler and
 * running a GetCardsService, or send preference changes through UpdateUserPreferencesService.
 * Views are held in static fields and flags live in storage, so this state is shared by all
 * instances and outlives any one of them.
 */
package me.tangle.tabs.cards;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.animation_listeners.HeartBeatListener;
import me.tangle.animation_listeners.WalkCircleListener;
import me.tangle.animation_listeners.WalkHeartListener;
import me.tangle.animation_listeners.WalkPeopleListener;
import me.tangle.animation_listeners.WalkStreetListener;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.menu.preferences.UpdateUserPreferencesService;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;
import me.tangle.utility.font.TextViewCustomFont;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own activity and fragment view, but the views it looks up are stored in
 * static fields. A newer instance's lookups therefore replace the earlier ones for every caller.
 */
public class CardsFeedbackManager {

	// FEEDBACK IDS: to show only one feedback at time
	public static final String VISIBILITY_LOADING_CARDS="visibility_loading_cards";
	/**
	 * Each key names a boolean in application storage. The matching show method writes true, the
	 * dismiss method writes false, and clearSharedVariables resets all eight at once.
	 */
	public static final String VISIBILITY_LOADING_CARDS_FILTERS_APPLIED="visibility_loading_cards_filters_applied";
	public static final String VISIBILITY_FEEDBACK_INCREASE_RANGE="visibility_feedback_increase_range";
	public static final String VISIBILITY_FEEDBACK_NO_NEW_PEOPLE="visibility_feedback_no_new_people";
	public static final String VISIBILITY_FEEDBACK_NO_PEOPLE_SEEN="visibility_feedback_no_people_seen";
	public static final String VISIBILITY_FEEDBACK_DISCOVERY_MODE="visibility_feedback_discovery_mode";
	public static final String VISIBILITY_FEEDBACK_NO_MORE_PEOPLE_IN_FILTER="visibility_feedback_no_more_people_in_filter";
	public static final String VISIBILITY_ERROR_OCCURRED_CARDS="visibility_error_occurred_cards";

	private static final String TAG = CardsFeedbackManager.class.getSimpleName();

	// Layouts loading new people
	private static LinearLayout loadingPeopleSeen;

	/**
	 * Heart layout and its parts, assigned only on the branch taken below API level 14. The
	 * loading method and the taking-more-time method both read them.
	 */
	private static LinearLayout loadingPeopleSeenHeart;
	private static ImageView loadingPeopleSeenHeartImage;
	private static TextView loadingPeopleSeenHeartText;
	private static TextView loadingPeopleSeenHeartButton;

	/**
	 * Walking-street scene, assigned only from API level 14. showLoadingPeopleSeen animates four
	 * walkers, four hearts and two circles, and dismissLoadingPeopleSeen nulls the street, cover,
	 * walker and heart references.
	 */
	private static RelativeLayout loadingPeopleSeenWalk;
	private static ImageView walkStreet;
	private static ImageView walkCover;
	private static ImageView walkPeople1;
	private static ImageView walkPeople2;
	private static ImageView walkPeople3;
	private static ImageView walkPeople4;
	private static ImageView walkHearts1;
	private static ImageView walkHearts2;
	private static ImageView walkHearts3;
	private static ImageView walkHearts4;
	private static ImageView walkCircle;
	private static ImageView walkCircle2;
	private static TextView loadingPeopleSeenText;
	private static TextView loadingPeopleSeenButton;

	/**
	 * Clock loading container, bound in settingFeedbacks. Its text and button are looked up in
	 * showLoadingFilterApplied and reused by showLoadingFilterAppliedIsTakingMoreTime.
	 */
	private static LinearLayout loadingPeopleSeenFilterApplied;
	private static TextView loadingPeopleSeenFilterAppliedText;
	private static TextView loadingPeopleSeenFilterAppliedButton;

	/**
	 * Cast to HomeActivity wherever the handlers, cards fragment or cards service are needed, so
	 * the fragment passed to the constructor must belong to a HomeActivity.
	 */
	private FragmentActivity activity;
	/**
	 * Root for every findViewById call here. showFeedbackPutDiscoveryModeOn replaces it when it is
	 * null.
	 */
	private View fragmentView;

	// Layout filters loading new people
	private static ImageView loadingPeopleClockArrow;
	/**
	 * Assigned by showLoadingFilterApplied, then cleared of animation and set to null by
	 * dismissLoadingFilterApplied.
	 */
	private static ImageView loadingPeopleClockMinutes;
	private static ImageView loadingPeopleClockHours;

	// Layout no new people
	private static RelativeLayout noNewPeople;
	private static TextView noNewPeopleButton;

	// Layout no people seen
	private static RelativeLayout noPeople;
	private static TextView noPeopleButton;

	// Layout no more people in filters
	private static RelativeLayout noMorePeopleInFilter;
	private static TextView noMorePeopleInFilterButton;

	// Layout error occurred
	private static RelativeLayout errorOccurred;
	private static TextView errorOccurredButton;
	
	// Layout distance range
	private static RelativeLayout distanceRange;
	/**
	 * Slider parts, looked up anew each time showFeedbackIncreaseDistanceRange runs.
	 */
	private static TextView suggestionString;
	private static TextView distanceValue;
	private static TextView distanceM;
	private static TextView distanceKm;
	private static SeekBar distanceSeekBar;
	/**
	 * Distance in metres. The slider listener writes it and updateDistanceRange sends it, so it
	 * holds the saved preference until the slider is moved.
	 */
	private static int distance;

	// Layout discovery mode
	private static RelativeLayout discoveryMode;
	/**
	 * Looked up in showFeedbackPutDiscoveryModeOn. Selection state and text colour together show
	 * which mode is active.
	 */
	private static View buttonOn;
	private static View buttonOff;
	private static TextView buttonOnText;
	private static TextView buttonOffText;
	/**
	 * Overwritten from the stored discoverable flag each time the discovery feedback is shown. The
	 * On and Off buttons flip it before updateDiscoveryMode sends it.
	 */
	private static boolean discoveryModeBoolean = true; // we initially set this to ON as default

	// reference to the bar filters
	private static LinearLayout tabFiltersApplied;

	/**
	 * Registers this instance with the home activity's OnScreenHandler. No views are looked up
	 * here, so settingFeedbacks must run before any show or dismiss method that uses the container
	 * fields.
	 */
	public CardsFeedbackManager(CardsFragment fragment, View view) {
		activity = fragment.getActivity();
		fragmentView = view;
		((HomeActivity) activity).getOnScreenHandler().setCardsFeedbackManager(this);
	}

	// The messages
	public void showLoadingPeopleSeen() {

		// Below API level 14 a single beating heart is shown; otherwise the walking-street scene
		// is shown. On both branches the loading text is reset and the retry button is hidden, so
		// calling this again after the taking-more-time state restores the plain loading state.
		if (Build.VERSION.SDK_INT < 14) {
			loadingPeopleSeenHeart = (LinearLayout) fragmentView.findViewById(R.id.loading_people_seen_heart);
			loadingPeopleSeenHeart.setVisibility(View.VISIBLE);
			loadingPeopleSeenHeartImage = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_heart_image);
			loadingPeopleSeenHeartText = (TextView) fragmentView.findViewById(R.id.loading_people_seen_heart_text);
			loadingPeopleSeenHeartButton = (TextView) fragmentView.findViewById(R.id.loading_people_seen_heart_button);

			loadingPeopleSeenHeartText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_new_people));
			loadingPeopleSeenHeartButton.setVisibility(View.INVISIBLE);
		} else {
			loadingPeopleSeenWalk = (RelativeLayout) fragmentView.findViewById(R.id.loading_people_seen_walk);
			loadingPeopleSeenWalk.setVisibility(View.VISIBLE);
			walkStreet = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_street);
			walkCover = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_cover);
			walkCircle = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_circle_loading);
			walkCircle2 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_circle_loading2);
			walkPeople1 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_people_1);
			walkPeople2 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_people_2);
			walkPeople3 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_people_3);
			walkPeople4 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_people_4);

			// A preference of male or m turns walkers 2 and 3 into men, and female or f turns
			// walkers 1 and 4 into women. Any other value, null included, keeps the drawables set
			// in the layout.
			String targetGender = TangleApplication.getTangleUser().getPreferences().getInterestedIn();
			if("male".equals(targetGender) || "m".equals(targetGender)){
				walkPeople2.setImageResource(R.drawable.anim_walk_man_40);
				walkPeople3.setImageResource(R.drawable.anim_walk_man_40);
			}else if("female".equals(targetGender) || "f".equals(targetGender)){
				walkPeople1.setImageResource(R.drawable.anim_walk_woman_40);
				walkPeople4.setImageResource(R.drawable.anim_walk_woman_40);
			}

			walkHearts1 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_heart_1);
			walkHearts2 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_heart_2);
			walkHearts3 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_heart_3);
			walkHearts4 = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_image_heart_4);
			loadingPeopleSeenText = (TextView) fragmentView.findViewById(R.id.loading_people_seen_text);
			loadingPeopleSeenButton = (TextView) fragmentView.findViewById(R.id.loading_people_seen_button);

			loadingPeopleSeenText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_new_people));
			loadingPeopleSeenButton.setVisibility(View.INVISIBLE);
		}
		// loadingPeopleSeen is assigned only in settingFeedbacks, which must have run first. The
		// outer container is made visible only after the inner scene has been prepared.
		loadingPeopleSeen.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < 14) {
			Animation heartBeatAnim = AnimationUtils.loadAnimation(activity, R.anim.heart_beat);
			// The listener receives the heart image while the animation runs on the enclosing
			// heart layout.
			heartBeatAnim.setAnimationListener(new HeartBeatListener(activity, loadingPeopleSeenHeartImage));
			loadingPeopleSeenHeart.startAnimation(heartBeatAnim);
		} else {
			Animation walkStreetAnim = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_street);
			walkStreetAnim.setAnimationListener(new WalkStreetListener(activity, walkStreet));
			Animation walkCircleAnim = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_circle);
			Animation walkCircleAnim2 = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_circle2);
			walkCircleAnim.setAnimationListener(new WalkCircleListener(activity, walkCircle));
			walkCircleAnim2.setAnimationListener(new WalkCircleListener(activity, walkCircle2));
			Animation walkPeopleAnim = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_people);
			// A single walk_people animation object is started on all four walkers. Each heart
			// gets its own resource plus an index from 1 to 4 for its listener, and both circles
			// share one listener class but load different resources.
			walkPeopleAnim.setAnimationListener(new WalkPeopleListener(activity, walkPeople1, walkPeople2, walkPeople3, walkPeople4));
			Animation walkHeartsAnim1 = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_heart_1);
			walkHeartsAnim1.setAnimationListener(new WalkHeartListener(activity, walkHearts1, 1));
			Animation walkHeartsAnim2 = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_heart_2);
			walkHeartsAnim2.setAnimationListener(new WalkHeartListener(activity, walkHearts2, 2));
			Animation walkHeartsAnim3 = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_heart_3);
			walkHeartsAnim3.setAnimationListener(new WalkHeartListener(activity, walkHearts3, 3));
			Animation walkHeartsAnim4 = AnimationUtils.loadAnimation(TangleApplication.getAppContext(), R.anim.walk_heart_4);
			walkHeartsAnim4.setAnimationListener(new WalkHeartListener(activity, walkHearts4, 4));
			android.util.Log.d("TEST_walkStreet_feedback", "Animation created");
			System.gc();
			// Animations are started only after every listener has been attached, so no listener
			// misses the start of its animation.
			walkStreet.startAnimation(walkStreetAnim);
			walkPeople1.startAnimation(walkPeopleAnim);
			walkPeople2.startAnimation(walkPeopleAnim);
			walkPeople3.startAnimation(walkPeopleAnim);
			walkPeople4.startAnimation(walkPeopleAnim);
			walkHearts1.startAnimation(walkHeartsAnim1);
			walkHearts2.startAnimation(walkHeartsAnim2);
			walkHearts3.startAnimation(walkHeartsAnim3);
			walkHearts4.startAnimation(walkHeartsAnim4);
			walkCircle.startAnimation(walkCircleAnim);
			walkCircle2.startAnimation(walkCircleAnim2);
			android.util.Log.d("TEST_walkStreet_feedback", "Animation started");
			System.gc();
		}
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_CARDS, true);
	}

	public void dismissLoadingPeopleSeen() {

		// Drops the static references for the branch that matches the API level. The text and
		// button fields stay set.
		if (Build.VERSION.SDK_INT < 14) {
			loadingPeopleSeenHeart = null;
		} else {
			walkStreet = null;
			walkCover = null;
			walkPeople1 = null;
			walkPeople2 = null;
			walkPeople3 = null;
			walkPeople4 = null;
			walkHearts1 = null;
			walkHearts2 = null;
			walkHearts3 = null;
			walkHearts4 = null;
		}
		// loadingPeopleSeen is null until settingFeedbacks() has run
		try{
			loadingPeopleSeen.setVisibility(View.GONE);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		// The flag is cleared even when the container was still null and the exception was caught
		// above.
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_CARDS, false);
	}

	public boolean isShowingLoadingPeopleSeen() {
		// Reads the stored flag rather than the view's visibility, so it reports whatever show and
		// dismiss last recorded. The other isShowing methods work the same way.
		return TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_CARDS);
	}

	public void showLoadingPeopleSeenIsTakingMoreTime() {

		// Needs showLoadingPeopleSeen to have run on the same API branch, because the text and
		// button are looked up there. The retry button restores the loading text, hides itself,
		// cancels the running fetch and starts a new one through startNewService.
		if (Build.VERSION.SDK_INT < 14) {
			loadingPeopleSeenHeartText.setText(TangleApplication.getAppContext().getResources().getString(R.string.taking_more_time_body));
			loadingPeopleSeenHeartButton.setVisibility(View.VISIBLE);

			loadingPeopleSeenHeartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadingPeopleSeenHeartText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_new_people));
					loadingPeopleSeenHeartButton.setVisibility(View.INVISIBLE);
					killOldService();
					startNewService();
				}
			});
		} else {
			loadingPeopleSeenText.setText(TangleApplication.getAppContext().getResources().getString(R.string.taking_more_time_body));
			loadingPeopleSeenButton.setVisibility(View.VISIBLE);

			loadingPeopleSeenButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadingPeopleSeenText.setText(TangleApplication.getAppContext().getResources().getString(R.string.loading_new_people));
					loadingPeopleSeenButton.setVisibility(View.INVISIBLE);
					killOldService();
					startNewService();
				}
			});
		}
	}

	public void showLoadingFilterApplied() {

		// loadingPeopleSeenFilterApplied is assigned only by settingFeedbacks, which must run
		// first.
		loadingPeopleSeenFilterApplied.setVisibility(View.VISIBLE);
		loadingPeopleSeenFilterAppliedText = (TextView) fragmentView.findViewById(R.id.loading_people_seen_clock_text);
		loadingPeopleSeenFilterAppliedButton = (TextView) fragmentView.findViewById(R.id.loading_people_seen_clock_button);

		loadingPeopleSeenFilterAppliedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.filters_loading_text));
		loadingPeopleSeenFilterAppliedButton.setVisibility(View.INVISIBLE);

		// Initialization of clocks
		loadingPeopleClockArrow = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_clock_arrow);
		loadingPeopleClockMinutes = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_clock_lancetta_minutes);
		loadingPeopleClockHours = (ImageView) fragmentView.findViewById(R.id.loading_people_seen_clock_lancetta_hours);

		// Durations in milliseconds built from one base. The minute hand takes 20000, the hour
		// hand 5 times that (100000) and the arrow 5 times again (500000). All three load the same
		// resource and differ only in duration; the two hands are eased by an
		// accelerate-decelerate interpolator, while the arrow keeps the resource's own
		// interpolator.
		int minutesTime = 20000;
		int hoursTime = minutesTime * 5;
		int arrowTime = hoursTime * 5;

		Animation arrowAnimation = AnimationUtils.loadAnimation(activity, R.anim.feedback_filters_clock_infinte);
		arrowAnimation.setDuration(arrowTime);
		Animation housAnimation = AnimationUtils.loadAnimation(activity, R.anim.feedback_filters_clock_infinte);
		housAnimation.setDuration(hoursTime);
		housAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		Animation minutesAnimation = AnimationUtils.loadAnimation(activity, R.anim.feedback_filters_clock_infinte);
		minutesAnimation.setDuration(minutesTime);
		minutesAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		loadingPeopleClockArrow.startAnimation(arrowAnimation);
		loadingPeopleClockHours.startAnimation(housAnimation);
		loadingPeopleClockMinutes.startAnimation(minutesAnimation);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_CARDS_FILTERS_APPLIED, true);
	}

	public void dismissLoadingFilterApplied() {
		// Must follow a showLoadingFilterApplied call, which looks up the three clock views.
		// Because they are nulled here, call it once per show.
		loadingPeopleClockArrow.clearAnimation();
		loadingPeopleClockMinutes.clearAnimation();
		loadingPeopleClockHours.clearAnimation();
		loadingPeopleClockArrow = null;
		loadingPeopleClockMinutes = null;
		loadingPeopleClockHours = null;
		loadingPeopleSeenFilterApplied.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_CARDS_FILTERS_APPLIED, false);
	}

	public boolean isShowingLoadingFilterApplied() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_CARDS_FILTERS_APPLIED);
	}

	public void showLoadingFilterAppliedIsTakingMoreTime() {

		// Requires showLoadingFilterApplied first, for its text and button. The retry restores the
		// filters loading text rather than the plain one, then cancels the current fetch and
		// starts a new one.
		loadingPeopleSeenFilterAppliedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.taking_more_time_body));
		loadingPeopleSeenFilterAppliedButton.setVisibility(View.VISIBLE);

		loadingPeopleSeenFilterAppliedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingPeopleSeenFilterAppliedText.setText(TangleApplication.getAppContext().getResources().getString(R.string.filters_loading_text));
				loadingPeopleSeenFilterAppliedButton.setVisibility(View.INVISIBLE);
				killOldService();
				startNewService();
			}
		});
	}

	private void killOldService() {

		// Asks the cards fragment for its current GetCardsService and cancels it. Nothing happens
		// when the fragment returns none.
		GetCardsService oldService =  (((HomeActivity) activity).getCardsFragment().getGetCardsService());

		if (oldService != null)
			oldService.cancel();
	}

	private void startNewService() {

		// A non-null FILTER_PLACE selects the filtered path: the loading-with-filters message is
		// posted, and the service gets the stored place ID and time as they are. Otherwise the
		// plain loading message is posted and an unfiltered service runs. In both paths the
		// message is posted before run().
		String filterPlace = TangleApplication.getStorage().getString("FILTER_PLACE");

		if (filterPlace != null) {
			String filterPlaceId = TangleApplication.getStorage().getString("FILTER_PLACE_ID");
			String filterTime = TangleApplication.getStorage().getString("FILTER_TIME");
			// CardsFeedbackManager always needs current activity, not the initial one. Temporary solution for handling crash on it.
			try{
				HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING_WITH_FILTERS);
				GetCardsService serviceCards = new GetCardsService(((HomeActivity) activity).getCardsHandler(), filterPlaceId, filterTime);
				serviceCards.run();
			}
			catch(NullPointerException ex){
				ex.printStackTrace();
				TangleApplication tangle = (TangleApplication) TangleApplication.getAppContext();
				HomeActivity ac = (HomeActivity) tangle.getCurrentActivity();
				HandlerUtility.sendMessage(ac.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING_WITH_FILTERS);
				GetCardsService serviceCards = new GetCardsService(ac.getCardsHandler(), filterPlaceId, filterTime);
				serviceCards.run();
			}
		} else {
			// CardsFeedbackManager always needs current activity, not the initial one. Temporary solution for handling crash on it.
			try {
				HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
				GetCardsService serviceCards = new GetCardsService(((HomeActivity) activity).getCardsHandler());
				serviceCards.run();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				TangleApplication tangle = (TangleApplication) TangleApplication.getAppContext();
				HomeActivity ac = (HomeActivity) tangle.getCurrentActivity();
				HandlerUtility.sendMessage(ac.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
				GetCardsService serviceCards = new GetCardsService(ac.getCardsHandler());
				serviceCards.run();
			}
		}
	}

	public void showFeedbackNoNewPeople() {
		// Clears the stored paging_cards value before showing the notice. The button always
		// requests an unfiltered fetch and uses the same current-activity fallback as
		// startNewService.
		TangleApplication.getStorage().storeString("paging_cards", null);

		noNewPeople.setVisibility(View.VISIBLE);

		// Listener for the button and the logic for edit choices
		noNewPeopleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// CardsFeedbackManager always needs current activity, not the initial one. Temporary solution for handling crash on it.
				try{

					HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
					GetCardsService serviceCards = new GetCardsService(((HomeActivity) activity).getCardsHandler());
					serviceCards.run();

				}
				catch(NullPointerException ex){

					ex.printStackTrace();
					TangleApplication tangle = (TangleApplication) TangleApplication.getAppContext();
					HomeActivity ac = (HomeActivity) tangle.getCurrentActivity();
					HandlerUtility.sendMessage(ac.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
					GetCardsService serviceCards = new GetCardsService(ac.getCardsHandler());
					serviceCards.run();

				}


			}
		});
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_NEW_PEOPLE, true);

	}

	public void dismissFeedbackNoNewPeople() {
		noNewPeople.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_NEW_PEOPLE, false);
	}

	public boolean isShowingFeedbackNoNewPeople() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_NEW_PEOPLE);
	}

	public void showFeedbackNoPeopleSeen() {
		// Same steps as showFeedbackNoNewPeople, but for the no-people-seen layout and its own
		// flag.
		TangleApplication.getStorage().storeString("paging_cards", null);

		noPeople.setVisibility(View.VISIBLE);

		// Listener for the button and the logic for edit choices
		noPeopleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// CardsFeedbackManager always needs current activity, not the initial one. Temporary solution for handling crash on it.
				try{
					HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
					GetCardsService serviceCards = new GetCardsService(((HomeActivity) activity).getCardsHandler());
					serviceCards.run();
				}
				catch(NullPointerException ex){
					ex.printStackTrace();
					TangleApplication tangle = (TangleApplication) TangleApplication.getAppContext();
					HomeActivity ac = (HomeActivity) tangle.getCurrentActivity();
					HandlerUtility.sendMessage(ac.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
					GetCardsService serviceCards = new GetCardsService(ac.getCardsHandler());
					serviceCards.run();
				}


			}
		});
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_SEEN, true);

	}

	public void dismissFeedbackNoPeopleSeen() {
		noPeople.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_SEEN, false);
	}

	public boolean isShowingFeedbackNoPeopleSeen() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_SEEN);
	}

	public void showFeedbackIncreaseDistanceRange() {

		distanceRange.setVisibility(View.VISIBLE);

		// The distance_info text is hidden each time, leaving the suggestion and the slider.
		TextView infoText = (TextView) fragmentView.findViewById(R.id.distance_info);
		infoText.setVisibility(View.GONE);

		suggestionString = (TextView) fragmentView.findViewById(R.id.distance_range_message);

		distanceValue = (TextView) fragmentView.findViewById(R.id.distance_value);
		distanceM = (TextView) fragmentView.findViewById(R.id.distance_m);
		distanceKm = (TextView) fragmentView.findViewById(R.id.distance_km);

		distanceSeekBar = (SeekBar) fragmentView.findViewById(R.id.distance_slider);
		// 33 stops, numbered 0 to 32; the listener maps each stop to a distance in metres.
		distanceSeekBar.setMax(32);
		distanceSeekBar.setProgress(1);

		// The saved distance sets the progress before the listener is attached, so this setup does
		// not trigger onProgressChanged and distance keeps the saved value. If these two calls
		// were swapped, the listener would fire during setup.
		setSeekbarProgressFromDistanceValue();
		setDistanceValueFromSeekbarProgress();

		setSuggestionString();

		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_INCREASE_RANGE, true);
	}

	private void setSuggestionString() {

		// Rounds the stored distance_hint up to a distance the slider can reach, then appends it
		// with a unit to the no_new_people_increase_range text. Up to 500 it snaps to the next
		// metre stop: 30 gives 50 m, and any value up to 20, negatives included, gives 20 m. A
		// hint of 0 leaves the text unchanged.
		int distanceHint = TangleApplication.getStorage().getInt("distance_hint");
		if(distanceHint!=0){
			int distanceValueConverted = 0;
			boolean distanceInMetres = true;
			if(distanceHint <=20)
				distanceValueConverted = 20; 
			else if (distanceHint <=50)
				distanceValueConverted = 50;
			else if (distanceHint <=100)
				distanceValueConverted = 100;
			else if (distanceHint <=250)
				distanceValueConverted = 250;
			else if (distanceHint <=500)
				distanceValueConverted = 500;
			else if (distanceHint <=10000 & distanceHint >=500){
				// From 501 to 10000 the hint is rounded up to whole kilometres: 1500 gives
				// ceil(1.5) = 2 Km, and 10000 gives exactly 10 Km, the value of slider stop 14.
				distanceValueConverted = (int)Math.ceil(distanceHint/1000f);
				distanceInMetres = false;
			}else if (distanceHint > 10000){
				// Rounds up to the next 5 km step above 10 km, at most the 100 Km slider end. For
				// example, 23000 gives ceil(13000 / 5000) = 3, then 3 × 5 + 10 = 25 Km.
				int multiplicativeValue = (int)Math.ceil((distanceHint-10000)/5000f);
				distanceValueConverted = Math.min(multiplicativeValue*5+10, 100);
				distanceInMetres = false;
			}
			String tempString = TangleApplication.getAppContext().getResources().getString(R.string.no_new_people_increase_range) + distanceValueConverted; 
			if(distanceInMetres)
				suggestionString.setText(tempString+" m!");
			else
				suggestionString.setText(tempString+" Km!");
		}

	}

	private void setSeekbarProgressFromDistanceValue() {

		// Reads the saved distance in metres. Above 999 it is shown in Km with integer division,
		// so 1500 shows 1; otherwise it is shown in m.
		distance = TangleApplication.getTangleUser().getPreferences().getDistanceRange();

		if (distance > 999) {
			distanceM.setVisibility(View.GONE);
			distanceKm.setVisibility(View.VISIBLE);
			distanceValue.setText("" + distance / 1000);
		} else {
			distanceM.setVisibility(View.VISIBLE);
			distanceKm.setVisibility(View.GONE);
			distanceValue.setText("" + distance);
		}

		// Inverse of the listener's mapping. The five metre stops take 0 to 4; 1000 to 10000 adds
		// whole kilometres to 4, so 3000 gives 7; 15000 to 100000 adds 5 km steps to 14, so 40000
		// gives 14 + 6 = 20. Distances from 501 to 999 truncate to 4, and any other value, such as
		// 12000, leaves progress at 0.
		int progress = 0;
		if (distance == 20) {
			progress = 0;
		} else if (distance == 50) {
			progress = 1;
		} else if (distance == 100) {
			progress = 2;
		} else if (distance == 250) {
			progress = 3;
		} else if (distance == 500) {
			progress = 4;
		} else if (distance >= 500 & distance <= 10000) {
			progress = 4;
			progress += (distance / 1000);
		} else if (distance >= 15000 & distance <= 100000) {
			progress = 14;
			progress += ((distance - 10000) / 5000);
		}
		distanceSeekBar.setProgress(progress);

	}

	private void setDistanceValueFromSeekbarProgress() {

		distanceSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				// Maps a stop to metres. Stops 0 to 4 give 20, 50, 100, 250 and 500; 5 to 14 give
				// 1000 + (p − 5) × 1000, so stop 10 gives 6000; 15 upward give 15000 + (p − 15) ×
				// 5000, so stop 32 gives 100000. While dragging, this only updates the label.
				if(progress == 0)
					distance = 20;
				else if(progress == 1)
					distance = 50; 
				else if(progress == 2)
					distance = 100;
				else if(progress == 3)
					distance = 250;
				else if(progress == 4)
					distance = 500;
				else if(progress <=14 & progress >=5){
					distance = 1000;
					distance += (progress-5)*1000;
				}
				else if(progress <=33 & progress >=15){
					distance = 15000;
					distance += (progress-15)*5000;
				}

				if (distance > 999) {
					distanceM.setVisibility(View.GONE);
					distanceKm.setVisibility(View.VISIBLE);
					distanceValue.setText("" + distance / 1000);
				} else {
					distanceM.setVisibility(View.VISIBLE);
					distanceKm.setVisibility(View.GONE);
					distanceValue.setText("" + distance);
				}

			}
			public void onStartTrackingTouch(SeekBar seekBar){
			}
			public void onStopTrackingTouch(SeekBar seekBar){
				// The distance is saved to preferences and sent only when the touch ends, so one
				// drag produces one update rather than one per stop passed.
				TangleApplication.getTangleUser().getPreferences().setDistanceRange(distance);
				updateDistanceRange(); // request to WebServices to update this value (using a service)
			}
		});


	}

	public void dismissFeedbackIncreaseDistanceRange() {
		distanceRange.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_INCREASE_RANGE, false);
	}

	public boolean isShowingFeedbackIncreaseDistanceRange() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_INCREASE_RANGE);
	}

	public void updateDistanceRange() {
		// Send Message to refresh the cards
		HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
		JSONObject data = new JSONObject();
		try {
			data.put("max_distance", distance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TangleApplication.getStorage().storeBoolean("distance_changed", true);
		
		UpdateUserPreferencesService service = new UpdateUserPreferencesService(((HomeActivity) activity).getCardsHandler(), data);
		service.run();
	}

	public void showFeedbackNoMorePeopleInFilter() {
		// Clears paging_cards, as the other empty-result notices do.
		TangleApplication.getStorage().storeString("paging_cards", null);

		noMorePeopleInFilter.setVisibility(View.VISIBLE);
		// Listener for the button and the logic for edit choices
		noMorePeopleInFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// RESET FILTERS! & show a simple cards loading UI
				TangleApplication.getStorage().storeString("FILTER_PLACE", null);
				TangleApplication.getStorage().storeString("FILTER_PLACE_ID", null);
				TangleApplication.getStorage().storeString("FILTER_TIME", null);

				// Once the three filter keys are null, a later startNewService also takes the
				// unfiltered path. This button uses the stored activity, with no current-activity
				// fallback.
				tabFiltersApplied.setVisibility(View.GONE);

				HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
				GetCardsService serviceCards = new GetCardsService(((HomeActivity) activity).getCardsHandler());
				serviceCards.run();
				
			}
		});
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_MORE_PEOPLE_IN_FILTER, true);

	}

	public void dismissFeedbackNoMorePeopleInFilter() {
		noMorePeopleInFilter.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_MORE_PEOPLE_IN_FILTER, false);
	}

	public boolean isShowingFeedbackNoMorePeopleInFilter() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_MORE_PEOPLE_IN_FILTER);
	}

	public void showFeedbackPutDiscoveryModeOn() {

		// tangleApp is used only by the second fallback below, which looks up the view through the
		// current activity.
		TangleApplication  tangleApp = (TangleApplication)TangleApplication.getAppContext(); 
		if(tangleApp == null)
			android.util.Log.v(TAG, "tangleApp IS NULL!");

		// fragmentView may be null when showFeedbackPutDiscoveryModeOn() is called
		if(fragmentView == null){
			fragmentView = ((HomeActivity) activity).getCardsFragment().getView();
			android.util.Log.v(TAG, "View was null the first time!");
		}else{
			android.util.Log.v(TAG, "First Time: View was NOT NULL!");
		}

		// If the stored activity's cards fragment has no view either, the application's current
		// activity is tried. The result is kept in fragmentView and used by later lookups here and
		// in other methods.
		if(fragmentView == null){
			android.util.Log.v(TAG, "View was STILL NULL!");
			fragmentView = ((HomeActivity) tangleApp.getCurrentActivity()).getCardsFragment().getView();
		}else{
			android.util.Log.v(TAG, "Second Time: View was NOT NULL!");
		}

		// set visibility on
		discoveryMode.setVisibility(View.VISIBLE);
		// gone the info message about discovery mode (to leave some space to two buttons)
		TextViewCustomFont discoverInfo = (TextViewCustomFont) fragmentView.findViewById(R.id.discovery_info);
		discoverInfo.setVisibility(View.GONE);

		buttonOn = fragmentView.findViewById(R.id.button_discovery_on);
		buttonOff = fragmentView.findViewById(R.id.button_discovery_off);
		buttonOnText = (TextView) fragmentView.findViewById(R.id.button_discovery_on_text);
		buttonOffText = (TextView) fragmentView.findViewById(R.id.button_discovery_off_text);

		// Button state is rebuilt from the stored flag on every show. When the flag is on, On is
		// selected in green and the Off text is grey; when it is off, Off is selected in red and
		// the On text is grey.
		discoveryModeBoolean = TangleApplication.getStorage().getBoolean("discoverable");
		//Get state of Discover service

		if(!discoveryModeBoolean){
			buttonOn.setSelected(false);
			buttonOnText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.grey));
			buttonOff.setSelected(true);
			buttonOffText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.red));
		}else if(discoveryModeBoolean){ 
			buttonOn.setSelected(true);
			buttonOnText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.green));
			buttonOff.setSelected(false);
			buttonOffText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.grey));
		}

		buttonOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both buttons act only when RESTClient reports a connection; otherwise they show
				// a no_connection toast. On starts the WhereTheMagicHappen service and sends the
				// preference even when On was already selected.
				if(RESTClient.isOnline()){
					//Start Discover service
					Intent startServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
					TangleApplication.getAppContext().startService(startServiceIntent);

					// Detect if the discovery mode it was started from the SystemBar 
					if(!discoveryModeBoolean)
						discoveryModeBoolean = true;

					if (!buttonOn.isSelected()) {

						buttonOn.setSelected(true);
						buttonOnText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.green));
						buttonOff.setSelected(false);
						buttonOffText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.grey));
					}
					updateDiscoveryMode(discoveryModeBoolean);
				}else{
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});

		buttonOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Off stops the service but sends the preference only when Off was not already
				// selected. When it was, it only logs.
				if(RESTClient.isOnline()){
					//Stop Discover service
					Intent stopServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
					TangleApplication.getAppContext().stopService(stopServiceIntent);

					// Detect if the discovery mode it was stopped from the SystemBar 
					if(discoveryModeBoolean)
						discoveryModeBoolean = false;

					if (!buttonOff.isSelected()) {
						buttonOff.setSelected(true);
						buttonOffText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.red));
						buttonOn.setSelected(false);
						buttonOnText.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.grey));
						updateDiscoveryMode(discoveryModeBoolean);
					} else
						Log.i(TAG, "OFF WAS ALREADY SELECTED!");
				}else{
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});

		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_DISCOVERY_MODE, true);
	}

	public void dismissFeedbackPutDiscoveryModeOn() {

		discoveryMode.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_DISCOVERY_MODE, false);
	}

	public boolean isShowingFeedbackPutDiscoveryModeOn() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_DISCOVERY_MODE);
	}

	public void updateDiscoveryMode(boolean discoveryMode) {
		// Send Message to refresh the cards
		HandlerUtility.sendMessage(((HomeActivity) activity).getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
		JSONObject data = new JSONObject();
		try {
			data.put("discoverable", discoveryMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TangleApplication.getStorage().storeBoolean("discoverable_changed", true);
		
		UpdateUserPreferencesService service = new UpdateUserPreferencesService(((HomeActivity) activity).getCardsHandler(), data);
		service.run();
	}

	public void showFeedbackErrorOccurred() {
		errorOccurred.setVisibility(View.VISIBLE);
		// The retry goes through startNewService, so any filters still stored in FILTER_PLACE are
		// kept for the new fetch.
		errorOccurredButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// FIRST OF ALL RUN NEW CARDS SERVICE
				startNewService();
			}
		});
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_CARDS, true);
	}

	public void dismissFeedbackErrorOccurred() {
		errorOccurred.setVisibility(View.GONE);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_CARDS, false);
	}

	public boolean isShowingFeedbackErrorOccurred() {
		return TangleApplication.getStorage().getBoolean(VISIBILITY_ERROR_OCCURRED_CARDS);
	}

	public void settingFeedbacks() {

		// Choosing the LinearLayouts
		loadingPeopleSeen = (LinearLayout) fragmentView.findViewById(R.id.loading_people_seen);
		loadingPeopleSeenFilterApplied = (LinearLayout) fragmentView.findViewById(R.id.loading_people_seen_filter_applied);

		// Choose the RelativeLayouts for each state "zero people seen"
		noNewPeople = (RelativeLayout) fragmentView.findViewById(R.id.no_new_people);
		noNewPeopleButton = (TextView) fragmentView.findViewById(R.id.no_new_people_button);

		noPeople =  (RelativeLayout) fragmentView.findViewById(R.id.no_people_seen);
		noPeopleButton = (TextView) fragmentView.findViewById(R.id.no_people_seen_button);

		// distance range
		distanceRange = (RelativeLayout) fragmentView.findViewById(R.id.distance_range);

		// discovery mode settings
		discoveryMode = (RelativeLayout) fragmentView.findViewById(R.id.discovery_mode);

		// no more people in filters settings
		noMorePeopleInFilter = (RelativeLayout) fragmentView.findViewById(R.id.no_more_people_in_filter);
		noMorePeopleInFilterButton = (TextView) fragmentView.findViewById(R.id.no_more_people_in_filter_button);

		// filter bar we put a new tabFiltersApplied for your filters
		tabFiltersApplied = (LinearLayout)fragmentView.findViewById(R.id.cards_bar_filters_applied); 

		// Choose the RelativeLayouts for "error occurred"
		errorOccurred = (RelativeLayout) fragmentView.findViewById(R.id.feedback_error_occurred);
		errorOccurredButton = (TextView) fragmentView.findViewById(R.id.error_occurred_button);
		// This  is a good place to reset all feedbacks 
		clearSharedVariables();
	}

	public void clearFeedbacks(){
		// Skips containers that are still null, so it can run before settingFeedbacks. It only
		// hides containers; listeners and the inner views stay as they are. All flags are reset at
		// the end.
		if(loadingPeopleSeen != null)
			loadingPeopleSeen.setVisibility(View.GONE);
		if(loadingPeopleSeenFilterApplied != null)
			loadingPeopleSeenFilterApplied.setVisibility(View.GONE);
		if(discoveryMode != null)
			discoveryMode.setVisibility(View.GONE);
		if(distanceRange != null)
			distanceRange.setVisibility(View.GONE);
		if(noNewPeople != null)
			noNewPeople.setVisibility(View.GONE);
		if(noPeople != null)
			noPeople.setVisibility(View.GONE);
		if(noMorePeopleInFilter != null)
			noMorePeopleInFilter.setVisibility(View.GONE);
		if(errorOccurred != null)
			errorOccurred.setVisibility(View.GONE);
		clearSharedVariables();
	}
	
	public static void clearSharedVariables(){
		// Static so the flags can be reset without an instance; it writes false under all eight
		// keys.
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_CARDS, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_LOADING_CARDS_FILTERS_APPLIED, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_INCREASE_RANGE, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_NEW_PEOPLE, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_SEEN, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_DISCOVERY_MODE, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_FEEDBACK_NO_MORE_PEOPLE_IN_FILTER, false);
		TangleApplication.getStorage().storeBoolean(VISIBILITY_ERROR_OCCURRED_CARDS, false);
	}
	
	public boolean isShowingSomething() {
		// True when any of the eight stored flags is set. Like the single checks, it reads storage
		// rather than view visibility.
		return TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_CARDS) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_LOADING_CARDS_FILTERS_APPLIED) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_INCREASE_RANGE) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_NEW_PEOPLE) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_PEOPLE_SEEN) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_NO_MORE_PEOPLE_IN_FILTER) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_FEEDBACK_DISCOVERY_MODE) ||
				TangleApplication.getStorage().getBoolean(VISIBILITY_ERROR_OCCURRED_CARDS);
	}
}
