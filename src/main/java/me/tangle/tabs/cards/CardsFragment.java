/*
 * Shows a stack of person cards that the user likes or hides, fed by a bounded, fair queue of
 * people and refilled through GetCardsService once the queue falls to half of its last filled
 * size. People arrive through notifyEndFeedbacks or putPeopeleInQueue. updatePeopleSeenStack polls
 * the head into card1, peeks the next person into card2 and tells OnScreenHandler which screen
 * state to show. Like and hide stamp the current person, send a service call with the
 * CardsHandler, decrement the matching city counters on HomeActivity and then redraw. onCreateView
 * must run settingHandlers before settingCards, because the swipe and button listeners take the
 * CardsHandler when they are built.
 */
package me.tangle.tabs.cards;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.models.CityModel;
import me.tangle.models.PersonSeenModel;
import me.tangle.person_seen.SendLikeService;
import me.tangle.person_seen.SendPassService;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.tabs.cards.cardview.CardView;
import me.tangle.tabs.cards.swipe_listeners.OnButtonClickListener;
import me.tangle.tabs.cards.swipe_listeners.OnSwipeTouchListener;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CardsFragment extends SherlockFragment {

	public static final String SWIPE_LEFT_DIALOG = "swipeLeftDialog";
	public static final String SWIPE_RIGHT_DIALOG = "swipeRightDialog";
	/**
	 * Swipe state codes stored under USER_SWIPED and SWIPE_USER; checkIfUserSwiped keeps
	 * USER_SWIPED within 0 to 3.
	 */
	public static final int NO_SWIPE = 0;
	public static final int SWIPE_LEFT = 1;
	public static final int SWIPE_RIGHT = 2;
	public static final int SWIPE_BOTH = 3;
	public static final String USER_SWIPED = "user_swiped";
	/**
	 * Key for a pending swipe that onResume replays once by clicking the hide or like button.
	 */
	public static final String SWIPE_USER = "swipe_user";
	
	private static final String TAG = CardsFragment.class.getSimpleName();

	/**
	 * Queue capacity. put blocks when 50 people are queued, and addAll throws
	 * IllegalStateException when the incoming people would exceed it.
	 */
	public static final int QUEUE_SIZE = 50;

	private OnScreenHandler onScreenHandler;
	private CardsHandler handler;

	/**
	 * Fair queue whose waiting threads are served in FIFO order. The person in card1 has already
	 * been polled out and lives only in personSeen1, while card2's person is still at the head.
	 */
	private ArrayBlockingQueue<PersonSeenModel> peopleSeenQueue = new ArrayBlockingQueue<PersonSeenModel>(QUEUE_SIZE, true);
	private CardsFeedbackManager cardsFeedbackManager;

	private CardView card1, card2;
	private PersonSeenModel personSeen1, personSeen2;
	private View fragmentView;
	private AnalyticsHandler analyticsHandler;
	private AnalyticsEventsHandler analyticsEventsHandler;
	private RelativeLayout cards, buttons, buttonHide, buttonInfo, buttonLike;
	private ImageView cardInBackgoundDx, cardInBackgoundSx;
	private GetCardsService getCardsService = null;
	/**
	 * Queue size right after the last refill; updatePeopleSeenStack compares the current size with
	 * half of it to decide when to fetch the next page.
	 */
	private int totalNumberOfCards = 0;
	private boolean isFirstCardShowed = false;
	/**
	 * Set while a next-page request is pending, so that only one GetCardsService runs per
	 * low-queue stretch and notifyEndFeedbacks does not redraw cards that are still showing.
	 */
	private boolean refreshCalled = false;
	/**
	 * Card top margins without the filter bar, captured once by settingBarFilterApplied so that
	 * the bar height is added to a fixed base and never accumulates.
	 */
	private int filterBarMargin1 = 0;
	private int filterBarMargin2 = 0;
	private int filterBarMargin3 = 0;
	private int filterBarMargin4 = 0;
	
	private HomeActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.v(TAG, "onAttach()");
		
		// Reads getActivity() instead of the parameter; a host that is not a HomeActivity throws
		// ClassCastException here.
		this.activity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.cards_fragment, container, false);
		
		// Order matters: handlers must exist before settingCards gives them to the listeners, and
		// clearScreen keeps the cards hidden until people arrive.
		checkIfUserSwiped();
		settingHandlers();
		settingCards(fragmentView);
		cardsFeedbackManager = new CardsFeedbackManager(this, fragmentView);
		cardsFeedbackManager.settingFeedbacks();
		clearScreen();

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.v(TAG, "onActivityCreated()");

		analyticsHandler = new AnalyticsHandler(getActivity(), CardsFragment.class.getSimpleName());
		analyticsEventsHandler = new AnalyticsEventsHandler();
		
		// Until a first card has been shown, asks the screen handler for the first feedback
		// overlay.
		if (fragmentView == null) Log.e(TAG, "fragment view is NULL");
		else if (!isFirstCardShowed) HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.SHOW_FIRST_FEEDBACK_IN_CARDS_FRAGMENT);
	}

	/**
	 * Receives a freshly loaded page and makes the new queue size the baseline. Example: 5 people
	 * left plus 10 new gives totalNumberOfCards 15, so the next fetch happens at 7 or fewer.
	 */
	public void notifyEndFeedbacks(final ArrayBlockingQueue<PersonSeenModel> peopleSeen) {
		
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_CLEAR_FEEDBACKS);
		
		Log.v(TAG, "End Feedback Notified");
		Log.v(TAG, "New People from notify = " + peopleSeen.size());
		Log.v(TAG, "Former totalNumberOfCards In Notify = " + totalNumberOfCards);
		peopleSeenQueue.addAll(peopleSeen);
		totalNumberOfCards = peopleSeenQueue.size();
		Log.i(TAG, "totalNumberOfCards UPDATED = " + totalNumberOfCards);

		// When a refill was pending, cards are already on screen, so the new people only join the
		// end of the queue and the next swipe shows them in turn.
		if (!refreshCalled) {
			updatePeopleSeenStack();
		}
	}

	public void updatePeopleSeenStack() {
		
		settingBarFilterApplied();
		
		final int cardsNumber = peopleSeenQueue.size();
		Log.i(TAG, "totalNumberOfCards in Update Stack = " + totalNumberOfCards);
		Log.i(TAG, "cardsNumber in CardsFragment = " + cardsNumber);
		Log.v(TAG, "PAGING URL = " + TangleApplication.getStorage().getString("paging_cards"));

		// Integer halving, for example a baseline of 7 fetches at 3 or fewer. refreshCalled stays
		// true while the queue is still low and a paging URL exists, so the service starts only
		// once. It is cleared when the queue rises above half or no paging URL remains.
		if (cardsNumber <= totalNumberOfCards / 2 && TangleApplication.getStorage().getString("paging_cards") != null) {
			Log.v(TAG, "Calling the GetCards Service!");
			if (!refreshCalled) {
				final GetCardsService service = new GetCardsService(handler);
				service.run();
			}
			refreshCalled = true;

		} else {
			refreshCalled = false;
		}

		// Empty queue: resets the baseline and hides the cards. The screen state depends on
		// whether a place filter is set, whether more pages exist and, without a filter, whether
		// distance_hint suggests widening the distance.
		if (cardsNumber == 0) {
			totalNumberOfCards = 0;
			isFirstCardShowed = false;
			card1.setVisibility(View.GONE);
			card2.setVisibility(View.GONE);
			buttons.setVisibility(View.GONE);
			clearScreen();
			if (TangleApplication.getStorage().getString("FILTER_PLACE") == null) {
				if (TangleApplication.getStorage().getString("paging_cards") != null) 
				 	HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_LOADING);
				else if (TangleApplication.getStorage().getInt("distance_hint") > 0)
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_INCREASE_DISTANCE);
				else
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_NO_NEW_PEOPLE);
			} else {
				if (TangleApplication.getStorage().getString("paging_cards") != null) 
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_LOADING_WITH_FILTERS);
				else 
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_NO_MORE_PEOPLE_IN_FILTER);
			}

		} else if (cardsNumber == 1) {
			showCards();
			isFirstCardShowed = true;
			card1.setVisibility(View.VISIBLE);
			card2.setVisibility(View.GONE);
			buttons.setVisibility(View.VISIBLE);
			personSeen1 = peopleSeenQueue.poll();
			card1.setCard(personSeen1);

		} else if (cardsNumber >= 2) {
			showCards();
			isFirstCardShowed = true;
			card1.setVisibility(View.VISIBLE);
			card2.setVisibility(View.VISIBLE);
			buttons.setVisibility(View.VISIBLE);
			personSeen1 = peopleSeenQueue.poll();
			card1.setCard(personSeen1);
			personSeen2 = peopleSeenQueue.peek();
			card2.setCard(personSeen2);
		}

		// Uses the size counted before polling. With 3 people, one more waits behind card2 and
		// only the right-hand background card shows; with 4 or more, both show.
		if (cardsNumber <= 2) {
			setCardInBackgroundDxVisibility(false);
			setCardInBackgroundSxVisibility(false);

		} else if (cardsNumber == 3) {
			setCardInBackgroundDxVisibility(true);
			setCardInBackgroundSxVisibility(false);

		} else if (cardsNumber > 3) {
			setCardInBackgroundDxVisibility(true);
			setCardInBackgroundSxVisibility(true);
		}
	}

	/**
	 * Stamps the current person with the like time, sends it through SendLikeService with the
	 * CardsHandler, then updates city counts and advances to the next card.
	 */
	public void sendLike() {

		try {
			personSeen1.setLikeDateTime(DateTimeUtility.convertStringToDateTime(DateTimeUtility.getDateTimeZone(new Date().getTime())));
			Log.i(TAG, "Date = " + new Date().getTime());
			SendLikeService sendLikeService = new SendLikeService(getCardsHandler(), personSeen1);
			sendLikeService.run();
			updateCities();
			removePersonSeen();

		} catch (NullPointerException e) {
			updateCities();
			removePersonSeen();
			Log.i(TAG, "Like NOT sent!");
		}
	}

	/**
	 * Hides the three empty and loading overlays of the liked list, then puts the person at the
	 * top of its adapter and refreshes it.
	 */
	public void likeSent(PersonSeenModel person) {
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_HIDE_LOADING);
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_HIDE_LOADING_WITH_FILTERS);
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_HIDE_NO_PEOPLE_LIKED);
		// code to refresh the PeopleLikes List:
		activity.getPeopleLikedFragment().showList();
		activity.getPeopleLikedFragment().getAdapter().insert(person, 0);
		activity.getPeopleLikedFragment().getAdapter().notifyDataSetChanged();
	}

	/**
	 * Like sendLike, but the pass request goes out only when DEVELOPMENT_STAGE_MODE is 0 and it
	 * sends just the user id. The time stamp and the card advance happen in every mode.
	 */
	public void sendHide() {

		try {
			personSeen1.setPassDateTime(DateTimeUtility.convertStringToDateTime(DateTimeUtility.getDateTimeZone(new Date().getTime())));
			Log.i(TAG, "Date = " + new Date().getTime());
			if(TangleApplication.DEVELOPMENT_STAGE_MODE == 0) {
				SendPassService sendPassService = new SendPassService(getCardsHandler(), personSeen1.getTangleUser().getUserId());
				sendPassService.run();
			}
			updateCities();
			removePersonSeen();

		} catch (NullPointerException e) {
			updateCities();
			removePersonSeen();
			Log.i(TAG, "Pass NOT sent!");
		}
	}
	
	/**
	 * Finds the first city whose id equals the current person's venue city. Because of the break,
	 * i still indexes that city when the search ends. With a null list or no match, nothing
	 * changes.
	 */
	private void updateCities() {
	     boolean isCityFound = false;
	     int i = 0;
	     
	     ArrayList<CityModel> cities = ((HomeActivity) getActivity()).getCities();
	     
	     for(i = 0; cities != null && i < cities.size(); i++) {
	         if(cities.get(i).getCityId() == personSeen1.getVenue().getCityId()) {
	           Log.i(TAG, "City ID = " + i);
	           isCityFound = true;
	           break;
	         }
	     }
	     
	     if(isCityFound) {
	       //people seen
	       cities.get(i).setTotalPeopleSeen(cities.get(i).getTotalPeopleSeen() - 1);
	       
	       Date when = personSeen1.getLastTimeSeen();
	       
	       //time travels by likes time
	       ArrayList<Integer> what = DateTimeUtility.getTimeTravelConstantToChange(when);
	       
	       if(what != null) {
	         for(int j = 0; j < what.size(); j++) {
	           
	           switch (what.get(j)) {
	             case 0 : 
	               //today
	               cities.get(i).setToday(cities.get(i).getToday() - 1);
	               break;
	             
	             case 1 : 
	               //yesterday
	               cities.get(i).setYesterday(cities.get(i).getYesterday() - 1);
	               break;
	             
	             case 2 :
	               //last weekend
	               cities.get(i).setLastWeekend(cities.get(i).getLastWeekend() - 1);
	               break;
	             
	             case 3 : 
	               //last week
	               cities.get(i).setLastWeek(cities.get(i).getLastWeek() - 1);
	               break;
	             
	             case 4 :
	               //more
	               cities.get(i).setMore(cities.get(i).getMore() - 1);
	               break;
	           }
	         }
	         
	       }   
	 
	       // Example: a city with total 1 and codes [0, 3] loses one from today and last week,
	       // reaches 0 and is removed before the list is stored back on the activity.
	       if(cities.get(i).getTotalPeopleSeen() == 0) cities.remove(i);
	       
	       ((HomeActivity) getActivity()).setCities(cities);
	     }
	}

	/**
	 * Starts the profile from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
	 * from_fragment 0 marks the cards screen, and the block receiver below checks for that value.
	 */
	public void showInfo() {
		Log.v(TAG, "Show Info");
		Intent intent = new Intent(TangleApplication.getAppContext(), PersonSeenProfileActivity.class);
		intent.putExtra("id", personSeen1.getTangleUser().getUserId());
		intent.putExtra("first_name", personSeen1.getTangleUser().getFirstName());
		intent.putExtra("age", personSeen1.getTangleUser().getAge());
		intent.putExtra("from_fragment", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		TangleApplication.getAppContext().startActivity(intent);
	}

	// Handler method to save distance filter
	public void saveDistance(final Object msg) {
		final AppStorage storage = TangleApplication.getStorage();
		storage.setContext(TangleApplication.getAppContext());
		
		JSONObject jResponse = (JSONObject) msg;
		
		int maxDistance = 0;
	
		try {
			maxDistance = jResponse.getInt("max_distance");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	
		TangleApplication.getTangleUser().getPreferences().setDistanceRange(maxDistance);
	
		storage.storeInt("max_distance", maxDistance);
	
		final GetCardsService serviceCards = new GetCardsService(handler);
		serviceCards.run();
	}
	
	// Handler method to save discovery mode
	public void saveDiscoveryMode(final Object msg) {
		final AppStorage storage = TangleApplication.getStorage();
		storage.setContext(TangleApplication.getAppContext());
		
		JSONObject jResponse = (JSONObject) msg;
		
		boolean discoveryMode = false;
	
		try {
			discoveryMode = jResponse.getBoolean("discoverable");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	
		TangleApplication.getTangleUser().getPreferences().setDiscoveryMode(discoveryMode);
	
		storage.storeBoolean("discoverable", discoveryMode);
		
		if (discoveryMode) HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISCOVERY_MODE_ON);
		else HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISCOVERY_MODE_OFF);
		
		HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_CHANGED);
		
		// Only turning discovery on restarts paging: the paging URL is cleared and the queue
		// reset, so the fresh page fills an empty queue and gets drawn.
		if (discoveryMode == true) {
			TangleApplication.getStorage().storeString("paging_cards", null);
			resetCardsQueue();
			
			final GetCardsService serviceCards = new GetCardsService(handler);
			serviceCards.run();
		}
		
	}

	public void showCards() {
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_CLEAR_FEEDBACKS);
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.ACTIONBAR_SHOW_TIME_TRAVEL);
		if(cards != null) cards.setVisibility(View.VISIBLE);
	}

	public void clearCards() {
		if(cards != null) cards.setVisibility(View.GONE);
	}

	/**
	 * Hides the card area and clears any feedback overlay; used at creation and whenever the queue
	 * runs empty.
	 */
	public void clearScreen() {
		clearCards();
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_CLEAR_FEEDBACKS);
	}

	/**
	 * Each handler keeps its current value, then falls back to the activity's instance and finally
	 * to a new one, so both are non-null afterwards.
	 */
	public void settingHandlers() {

		// onScreenHandler
		if (onScreenHandler == null) {
			if (activity == null) activity = (HomeActivity) getActivity();
			
			onScreenHandler = activity.getOnScreenHandler();
			Log.e(TAG, "* Recovered onScreenHandler (was null)");
			
			if (onScreenHandler == null) {
				onScreenHandler = new OnScreenHandler(activity);
				Log.e(TAG, "* Created a new onScreenHandler (was still null)");
			}
		}
			
		// cardHandler
		if (handler == null) {
			if (activity == null) activity = (HomeActivity) getActivity();
			
			handler = activity.getCardsHandler();
			Log.e(TAG, "* Recovered cardHandler (was null)");
			
			if (handler == null) {
				handler = new CardsHandler(activity);
				Log.e(TAG, "* Created a new cardHandler (was still null)");
			}
		}
	
	}

	/**
	 * Any stored value other than the four swipe codes, such as stale data, is reset to NO_SWIPE.
	 */
	public void checkIfUserSwiped() {

		if (TangleApplication.getStorage().getInt(USER_SWIPED) != NO_SWIPE && TangleApplication.getStorage().getInt(USER_SWIPED) != SWIPE_LEFT && TangleApplication.getStorage().getInt(USER_SWIPED) != SWIPE_RIGHT && TangleApplication.getStorage().getInt(USER_SWIPED) != SWIPE_BOTH) {
			TangleApplication.getStorage().storeInt(USER_SWIPED, NO_SWIPE);
		}
	}

	public int getCurrentQueueSize() {
		return peopleSeenQueue.size();
	}
	
	/**
	 * Clears the queue and both counters, so the next notifyEndFeedbacks redraws at once. The card
	 * views and personSeen1 are left as they are.
	 */
	public void resetCardsQueue() {
		peopleSeenQueue.clear();
		totalNumberOfCards = 0;
		refreshCalled = false;
	}
	
	/**
	 * Blocks while the queue is full. An interrupt skips only that person and the loop goes on.
	 * Neither the baseline nor the screen is updated here.
	 */
	public void putPeopeleInQueue(final ArrayList<PersonSeenModel> peopleSeenArray) {
		// Put people in a CardsQueue
		for (final PersonSeenModel personSeen : peopleSeenArray) {
			try {
				peopleSeenQueue.put(personSeen);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The current person was polled when shown, so redrawing is enough to move on to the next one.
	 */
	public void removePersonSeen() {
		updatePeopleSeenStack();
	}

	public String getPersonPictureSource() {
		return personSeen1.getProfilePhotoUrl();
	}

	/**
	 * Binds the views and listeners. Only card1 takes swipes, and the hide and like buttons act on
	 * card1 through the CardsHandler.
	 */
	private void settingCards(View v) {
		
		cards = (RelativeLayout)v.findViewById(R.id.cards);
		buttons = (RelativeLayout)v.findViewById(R.id.card_buttons_layout);
		buttonHide = (RelativeLayout)v.findViewById(R.id.card_button_hide);
		buttonInfo = (RelativeLayout)v.findViewById(R.id.card_button_info);
		buttonLike = (RelativeLayout)v.findViewById(R.id.card_button_like);
		
		cardInBackgoundDx = (ImageView)v.findViewById(R.id.cards_in_background_dx);
		cardInBackgoundSx = (ImageView)v.findViewById(R.id.cards_in_background_sx);
		
		card2 = (CardView)v.findViewById(R.id.card_second);
		card1 = (CardView)v.findViewById(R.id.card_first);
		
		DisplayUtility.setup(getActivity());
		
		// Swipe Listener on first card
		card1.setOnTouchListener(new OnSwipeTouchListener(handler) {

		});

		// Button Listener "Hide"
		buttonHide.setOnClickListener(new OnButtonClickListener(handler, buttonHide, card1) {

		});

		// Button Listener "Like"
		buttonLike.setOnClickListener(new OnButtonClickListener(handler, buttonLike, card1) {

		});

		// Button Listener "Info"
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the analytics event first, then opens the profile of the card1 person.
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CARD_INFO_BUTTON_CLICKED);
				showInfo();
			}
			
		});
		
	}
	
	/**
	 * With a place filter, the bar shows time label plus place text and the cards move down by the
	 * bar's measured height. An unknown FILTER_TIME leaves the old text. Without a filter, the
	 * base margins are captured once and restored.
	 */
	private void settingBarFilterApplied() {
		LinearLayout barFilterApplied = (LinearLayout) fragmentView.findViewById(R.id.cards_bar_filters_applied);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) cardInBackgoundDx.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) cardInBackgoundSx.getLayoutParams();
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) card1.getLayoutParams();
		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) card2.getLayoutParams();
		
		try 
		{			
			if (TangleApplication.getStorage().getString("FILTER_PLACE") != null) 
			{
				final TextView filterBody = (TextView) fragmentView.findViewById(R.id.cards_bar_filters_applied_body);
				barFilterApplied.setVisibility(View.VISIBLE);
				
				String FilterTime = TangleApplication.getStorage().getString("FILTER_TIME");
				if(FilterTime == null){
					filterBody.setText(TangleApplication.getAppContext().getResources().getString(R.string.filters_applied_text_no_time) + TangleApplication.getStorage().getString("FILTER_PLACE"));
				}else if("today".equals(FilterTime)){
					filterBody.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_today) + TangleApplication.getAppContext().getResources().getString(R.string.filters_applied_text) + TangleApplication.getStorage().getString("FILTER_PLACE"));
				}else if("yesterday".equals(FilterTime)){
					filterBody.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_yesterday) + TangleApplication.getAppContext().getResources().getString(R.string.filters_applied_text) + TangleApplication.getStorage().getString("FILTER_PLACE"));
				}else if("last_weekend".equals(FilterTime)){
					filterBody.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_last_weekend) + TangleApplication.getAppContext().getResources().getString(R.string.filters_applied_text) + TangleApplication.getStorage().getString("FILTER_PLACE"));
				}else if("last_week".equals(FilterTime)){
					filterBody.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_last_week) + TangleApplication.getAppContext().getResources().getString(R.string.filters_applied_text) + TangleApplication.getStorage().getString("FILTER_PLACE"));
				}else if("more".equals(FilterTime)){
					filterBody.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_more) + TangleApplication.getAppContext().getResources().getString(R.string.filters_applied_text) + TangleApplication.getStorage().getString("FILTER_PLACE"));
				}
				
				barFilterApplied.measure(barFilterApplied.getWidth(), barFilterApplied.getHeight());
				final int filterBarMargin = barFilterApplied.getMeasuredHeight();
				Log.d(TAG, "filterBarMargin; = " + filterBarMargin);
				// Example: a base margin of 20 and a bar height of 48 give 68, and calling this
				// again gives 68 again because the sum starts from the stored base.
				lp1.topMargin = filterBarMargin1 + filterBarMargin;
				lp2.topMargin = filterBarMargin2 + filterBarMargin;
				lp3.topMargin = filterBarMargin3 + filterBarMargin;
				lp4.topMargin = filterBarMargin4 + filterBarMargin;
			} 
			else 
			{
				barFilterApplied.setVisibility(View.GONE);
				if (filterBarMargin1 == 0) 
				{
					filterBarMargin1 = lp1.topMargin;
					filterBarMargin2 = lp2.topMargin;
					filterBarMargin3 = lp3.topMargin;
					filterBarMargin4 = lp4.topMargin;
				}
				lp1.topMargin = filterBarMargin1;
				lp2.topMargin = filterBarMargin2;
				lp3.topMargin = filterBarMargin3;
				lp4.topMargin = filterBarMargin4;
			}
		} catch (NullPointerException ex) {ex.printStackTrace();}
	}
	
	/**
	 * A zero-duration rotation with fillAfter holds the right background card tilted by 1.2
	 * degrees about its center. Hiding clears the animation so no tilt is left behind.
	 */
	private void setCardInBackgroundDxVisibility(boolean visible) {
		if (visible) {
			cardInBackgoundDx.setVisibility(View.VISIBLE);
			
			// create rotation animation
			RotateAnimation animRotateDx = new RotateAnimation(0, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animRotateDx.setDuration(0);
			animRotateDx.setFillAfter(true);
			
			cardInBackgoundDx.startAnimation(animRotateDx);
			
		}
		else {
			cardInBackgoundDx.clearAnimation();
			cardInBackgoundDx.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same as the right card, but with a -2 degree tilt for the left background card.
	 */
	private void setCardInBackgroundSxVisibility(boolean visible) {
		if (visible) {
			cardInBackgoundSx.setVisibility(View.VISIBLE);
			
			//create rotation animation
			RotateAnimation animRotateDx = new RotateAnimation(0, -2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animRotateDx.setDuration(0);
			animRotateDx.setFillAfter(true);
			
			cardInBackgoundSx.startAnimation(animRotateDx);
			
		}
		else {
			cardInBackgoundSx.clearAnimation();
			cardInBackgoundSx.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		HandlerUtility.sendMessage(analyticsHandler, AnalyticsHandler.ANALYTICS_ON_START_FRAGMENT);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so a block made on the profile in front
		// of this screen still reloads the cards.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("block_person_done"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
		
		// A pending left or right swipe is replayed through the button click and then cleared so
		// it runs only once. Any other nonzero code is just cleared.
		if (TangleApplication.getStorage().getInt(SWIPE_USER) != NO_SWIPE) {
			if (TangleApplication.getStorage().getInt(SWIPE_USER) == SWIPE_LEFT) buttonHide.performClick();
			else if (TangleApplication.getStorage().getInt(SWIPE_USER) == SWIPE_RIGHT) buttonLike.performClick();
			
			TangleApplication.getStorage().storeInt(SWIPE_USER, NO_SWIPE);
		}
	}

	/**
	 * Handles block_person_done only when from_fragment is 0, the value showInfo sends. It shows
	 * loading, drops paging and the queue, then fetches from scratch with the activity's
	 * CardsHandler.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "NOTIFY BLOCK DONE");	 
		final int fragment = intent.getExtras().getInt("from_fragment");
		if(fragment == 0) {
			HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_LOADING);			
			//  Put paging Url cards to null to refresh all the cards
			TangleApplication.getStorage().storeString("paging_cards", null);
			resetCardsQueue();
			// Now get the cards
			final GetCardsService serviceCards = new GetCardsService(((HomeActivity) getActivity()).getCardsHandler());
			serviceCards.run();
		}
		}
	};
	
	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		// Matches the registration in onCreate, so the receiver is removed with the fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	public void setCardsHandler(final CardsHandler fragmentHandler) {
		handler = fragmentHandler;
	}

	public CardsHandler getCardsHandler() {
		return handler;
	}

	public void setOnScreenHandler(OnScreenHandler onScreenHandler) {
		this.onScreenHandler = onScreenHandler;
	}

	public OnScreenHandler getOnScreenHandler() {
		return onScreenHandler;
	}

	public CardsFeedbackManager getCardsFeedbackManager() {
		return cardsFeedbackManager;
	}

	/**
	 * Returns the live queue, so anything the caller adds or removes changes which cards come
	 * next.
	 */
	public ArrayBlockingQueue<PersonSeenModel> getPeopleSeen() {
		return peopleSeenQueue;
	}
	
	public void setGetCardsService(final GetCardsService service) {
		getCardsService = service;
	}

	public GetCardsService getGetCardsService() {
		return getCardsService;
	}
	
}
