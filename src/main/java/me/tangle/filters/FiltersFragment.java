/*
 * Shows a place-and-time filter panel over the home screen and reloads the cards when a filter is
 * chosen or cleared. onCreateView binds the views and reads the activity's city list.
 * onActivityCreated lays out one to four place buttons and restores any filter saved in storage.
 * Picking a place reveals the time section, where periods whose value for that city is zero are
 * deactivated. Picking a time, or pressing Done, runs timeTravel, which saves the static place,
 * place-id and time fields to storage, starts GetCardsService with them and asks the action bar
 * manager to close the panel.
 */
package me.tangle.filters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.filters.first_use_dialogs.FiltersDialog;
import me.tangle.models.CityModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.tabs.cards.GetCardsService;
import me.tangle.utility.HandlerUtility;

/**
 * Lifecycle order matters: onAttach caches the activity and cards handler, onCreateView binds
 * views and reads cities, and onActivityCreated fills the bound views, so the later steps rely on
 * the fields set by the earlier ones.
 */
public class FiltersFragment extends SherlockFragment {
	
	private static final String TAG = FiltersFragment.class.getSimpleName();
	
	public static final int TODAY = 0;
	public static final int YESTERDAY = 1;
	public static final int LAST_WEEKEND = 2;
	public static final int LAST_WEEK = 3;
	public static final int MORE = 4;
	
	/**
	 * Values stored under FILTER_TIME_KEY and passed to GetCardsService; restorePreviousFilter
	 * maps each one back to its time button.
	 */
	public static final String FILTER_TIME_TODAY = "today";
	public static final String FILTER_TIME_LAST_WEEKEND = "last_weekend";
	public static final String FILTER_TIME_YESTERDAY = "yesterday";
	public static final String FILTER_TIME_MORE = "more";
	public static final String FILTER_TIME_LAST_WEEK = "last_week";
	
	/**
	 * Storage keys for the current filter; goBackToTheStart stores null under all three, and a
	 * non-null place on return marks a filter as active.
	 */
	public static final String FILTER_TIME_KEY = "FILTER_TIME";
	public static final String FILTER_PLACE_KEY = "FILTER_PLACE";
	public static final String FILTER_PLACE_ID_KEY = "FILTER_PLACE_ID";
	
	/**
	 * Stored true in onResume and false in onPause.
	 */
	public static final String IS_FILTER_FRAGMENT_OPEN = "filters_fragment_status";
	
	public static final String FILTERS_DIALOG = "filters_dialog";
	
	/**
	 * Compared against the int stored under FILTERS_DIALOG; onResume shows the first-use dialog
	 * while it equals DIALOG_NOT_SHOWED.
	 */
	public final static int DIALOG_NOT_SHOWED = 0;
	public final static int DIALOG_SHOWED = 1;
	
	/**
	 * Row 1 holds place1 and place2, row 2 holds place3 and place4, and the odd row holds the
	 * single button used for the first city of one or the third city of three.
	 */
	private LinearLayout placeRow1, placeRow2, placeRowOdd;
	private TextView place1, place2, place3, place4, placeOdd;
	private ImageView pin1, pin2, pin3, pin4;
	
	private ImageView clockMinutes, clockHours;
	private TextView timeToday, timeYesterday, timeLastWeekend, timeLastWeek, timeMore;

	/**
	 * Static, so they hold the views of the most recently created instance and are shared by every
	 * instance.
	 */
	private static ScrollView filtersContainer;
	private static ImageView filtersShadow;
	private TextView filtersButton;
	private LinearLayout filtersTimeSection;
	
	private View fragmentView;
	private HomeActivity activity;
	private CardsHandler cardsHandler;

	private int numberOfPlaces;
	/**
	 * Static, so a selection survives for the life of the process; clicks write these fields and
	 * timeTravel persists them.
	 */
	public static String filterTime;
	public static String filterPlace;
	public static String filterPlaceId;

	private ArrayList<CityModel> cities;

	/**
	 * showAnimations turns false when a saved filter is restored, which suppresses the pin and
	 * clock animations; timeAnimationShowed limits the clock animation to once per instance.
	 */
	private boolean showAnimations = true;
	private boolean timeAnimationShowed = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts getActivity() rather than the parameter, so a host that is not a HomeActivity
		// throws ClassCastException here.
		this.activity = (HomeActivity) getActivity();
		this.cardsHandler = this.activity.getCardsHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Read here and used in onActivityCreated; if null, no place buttons are filled in and no
		// listeners are attached.
		cities = activity.getCities();
		fragmentView = inflater.inflate(R.layout.filters_fragment, container, false);
		
		filtersShadow = (ImageView) fragmentView.findViewById(R.id.filters_shadow);
		filtersContainer = (ScrollView) fragmentView.findViewById(R.id.filters_container);
		filtersButton = (TextView) fragmentView.findViewById(R.id.filters_button);
		
		// PINS
		pin1 = (ImageView) fragmentView.findViewById(R.id.filters_place_icon_pin1);
		pin2 = (ImageView) fragmentView.findViewById(R.id.filters_place_icon_pin2);
		pin3 = (ImageView) fragmentView.findViewById(R.id.filters_place_icon_pin3);
		pin4 = (ImageView) fragmentView.findViewById(R.id.filters_place_icon_pin4);
		
		// BUTTONS PLACE ROW 1
		placeRow1 = (LinearLayout) fragmentView.findViewById(R.id.filters_place_selection_row1);
		place1 = (TextView) fragmentView.findViewById(R.id.filters_place_selection1);
		place2 = (TextView) fragmentView.findViewById(R.id.filters_place_selection2);
		
		// BUTTONS PLACE ROW 2
		placeRow2 = (LinearLayout) fragmentView.findViewById(R.id.filters_place_selection_row2);
		place3 = (TextView) fragmentView.findViewById(R.id.filters_place_selection3);
		place4 = (TextView) fragmentView.findViewById(R.id.filters_place_selection4);
		
		// BUTTONS PLACE ROW ODD
		placeRowOdd = (LinearLayout) fragmentView.findViewById(R.id.filters_place_selection_row_odd);
		placeOdd = (TextView) fragmentView.findViewById(R.id.filters_place_selection_odd);

		filtersTimeSection = (LinearLayout) fragmentView.findViewById(R.id.filters_time);
		
		// CLOCK HANDS
		clockMinutes = (ImageView) fragmentView.findViewById(R.id.filters_time_icon_clock_lancetta_minutes);
		clockHours = (ImageView) fragmentView.findViewById(R.id.filters_time_icon_clock_lancetta_hours);
		
		timeToday = (TextView) fragmentView.findViewById(R.id.filters_time_selection1);
		timeYesterday = (TextView) fragmentView.findViewById(R.id.filters_time_selection2);
		timeLastWeek = (TextView) fragmentView.findViewById(R.id.filters_time_selection3);
		timeLastWeekend = (TextView) fragmentView.findViewById(R.id.filters_time_selection4);
		timeMore = (TextView) fragmentView.findViewById(R.id.filters_time_selection_odd);

		timeToday.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_today));
		timeYesterday.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_yesterday));
		timeLastWeek.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_last_week));
		timeLastWeekend.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_last_weekend));
		timeMore.setText(TangleApplication.getAppContext().getResources().getString(R.string.filter_time_more));
		
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		filtersShadow.setVisibility(View.VISIBLE);
		filtersShadow.startAnimation(FiltersAnimationsManager.showShadow());
		filtersContainer.startAnimation(FiltersAnimationsManager.slideInAnimation(getActivity()));
		
		if(cities != null) {
			
			Log.i(TAG, "Cities = " + cities.size());
			// This count drives the switch in setPlaces, the switch in restorePreviousFilter and
			// clearButtonsPlace.
			numberOfPlaces = cities.size();
			
			setPlaces(cities);

			filterPlace = TangleApplication.getStorage().getString(FILTER_PLACE_KEY);
			filterTime = TangleApplication.getStorage().getString(FILTER_TIME_KEY);
			filterPlaceId = TangleApplication.getStorage().getString(FILTER_PLACE_ID_KEY);

			Log.i("FILTERS", "FilterPlace retrieve " + filterPlace);
			Log.i("FILTERS", "FilterTime retrieve " + filterTime);
			
			// A saved place name is matched against the city names, and the matching button is
			// selected with its time section shown.
			if(filterPlace != null) {
				/**
				 * If a previous filter was already set, we reset the buttons with the previous selected one's
				 */
				showAnimations = false;
				restorePreviousFilter(cities);
				// restoreButtonPlace has just set Done with a timeTravel listener through
				// showTimeSection; these calls run after it, so Cancel and goBackToTheStart
				// replace them.
				FiltersButtonManager.showButtonCancel(filtersButton);
				
				filtersButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						goBackToTheStart();
					}
				});
			}
			
			// With animations all pins are animated; on restore only pin1 is made visible.
			if(showAnimations) {
				FiltersAnimationsManager.mapAnimation(pin1, pin2, pin3, pin4);
			}
			else{
				
				pin1.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		HandlerUtility.sendMessage(new AnalyticsHandler(getActivity(), FiltersFragment.class.getName()), AnalyticsHandler.ANALYTICS_ON_START_FRAGMENT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// save that FiltersFragment is open
		TangleApplication.getStorage().storeBoolean(IS_FILTER_FRAGMENT_OPEN, true);
		
		// This check runs on every resume, so the dialog appears again each time while the stored
		// value stays DIALOG_NOT_SHOWED.
		if(TangleApplication.getStorage().getInt(FILTERS_DIALOG) == DIALOG_NOT_SHOWED) {
			
			FiltersDialog firstUseDialog = new FiltersDialog(this);
			firstUseDialog.show(getActivity().getSupportFragmentManager(), FILTERS_DIALOG);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// save that FiltersFragment is closed
		TangleApplication.getStorage().storeBoolean(IS_FILTER_FRAGMENT_OPEN, false);
	}
	
	/**
	 * Layout by count: one city uses the odd row; two use row 1; three use row 1 plus the odd row;
	 * four use rows 1 and 2. Any other count, including zero, changes nothing and attaches no
	 * listeners. Cities are read from the field, not from the parameter.
	 */
	private void setPlaces(ArrayList<CityModel> places) {
		
		switch(numberOfPlaces) {
			
			case 1:
				placeRow1.setVisibility(View.GONE);
				placeRow2.setVisibility(View.GONE);
				placeRowOdd.setVisibility(View.VISIBLE);
				
				setVisibleButtonPlace(cities.get(0), placeOdd);
				break;
				
			case 2:
				placeRow1.setVisibility(View.VISIBLE);
				placeRow2.setVisibility(View.GONE);
				placeRowOdd.setVisibility(View.GONE);

				setVisibleButtonPlace(cities.get(0), place1);
				setVisibleButtonPlace(cities.get(1), place2);
				break;
				
			case 3:
				placeRow1.setVisibility(View.VISIBLE);
				placeRow2.setVisibility(View.GONE);
				placeRowOdd.setVisibility(View.VISIBLE);

				setVisibleButtonPlace(cities.get(0), place1);
				setVisibleButtonPlace(cities.get(1), place2);
				setVisibleButtonPlace(cities.get(2), placeOdd);
				
				break;
				
			case 4:
				placeRow1.setVisibility(View.VISIBLE);
				placeRow2.setVisibility(View.VISIBLE);
				placeRowOdd.setVisibility(View.GONE);
				
				setVisibleButtonPlace(cities.get(0), place1);
				setVisibleButtonPlace(cities.get(1), place2);
				setVisibleButtonPlace(cities.get(2), place3);
				setVisibleButtonPlace(cities.get(3), place4);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * A click on the selected button re-activates it and hides the time section. Any other click
	 * clears every place and time button, selects this one, records the city id and sets the time
	 * to null, so Done before choosing a time saves a null time.
	 */
	private void setVisibleButtonPlace(final CityModel place, final TextView button) {

		button.setText(place.getCityName());
		button.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {

				if(button.isSelected()) {
					FiltersButtonManager.activateButton(button);
					dismissTimeSection();
				}
				else{
					FiltersButtonManager.clearButtonsPlace(numberOfPlaces, place1, place2, place3, place4, placeOdd);
					FiltersButtonManager.clearButtonsTime(timeToday, timeYesterday, timeLastWeekend, timeLastWeek, timeMore);
					
					// The returned value becomes filterPlace, which restoreButtonPlace later
					// compares with city names.
					filterPlace = FiltersButtonManager.selectButtonPlace(button);
					filterPlaceId = place.getCityId();
					filterTime = null;
					showTimeSection(place);
				}
			}
		});
	}
	
	/**
	 * Clears all buttons, reselects the saved place, then selects the time button whose constant
	 * equals filterTime. A null or unknown time leaves no time button selected, and calling equals
	 * on the constant keeps null from throwing.
	 */
	private void restorePreviousFilter(ArrayList<CityModel> places) {
		FiltersButtonManager.clearButtonsPlace(numberOfPlaces, place1, place2, place3, place4, placeOdd);
		FiltersButtonManager.clearButtonsTime(timeToday, timeYesterday, timeLastWeekend, timeLastWeek, timeMore);
		
		switch(numberOfPlaces) {
			
			case 1:
				restoreButtonPlace(cities.get(0).getCityName(), cities.get(0), placeOdd);
				break;
				
			case 2:

				restoreButtonPlace(cities.get(0).getCityName(), cities.get(0), place1);
				restoreButtonPlace(cities.get(1).getCityName(), cities.get(1), place2);

				break;
				
			case 3:

				restoreButtonPlace(cities.get(0).getCityName(), cities.get(0), place1);
				restoreButtonPlace(cities.get(1).getCityName(), cities.get(1), place2);
				restoreButtonPlace(cities.get(2).getCityName(), cities.get(2), placeOdd);
				
				break;
				
			case 4:
				restoreButtonPlace(cities.get(0).getCityName(), cities.get(0), place1);
				restoreButtonPlace(cities.get(1).getCityName(), cities.get(1), place2);
				restoreButtonPlace(cities.get(2).getCityName(), cities.get(2), place3);
				restoreButtonPlace(cities.get(3).getCityName(), cities.get(3), place4);

				break;
			
			default:
				break;
		}
		
		Log.d("FILTERS", "FilterTime " + filterTime);
		if(FILTER_TIME_TODAY.equals(filterTime)) {
			FiltersButtonManager.selectButtonTime(timeToday);
		}
		else if(FILTER_TIME_YESTERDAY.equals(filterTime)) {
			FiltersButtonManager.selectButtonTime(timeYesterday);
		}
		else if(FILTER_TIME_LAST_WEEKEND.equals(filterTime)) {
			FiltersButtonManager.selectButtonTime(timeLastWeekend);
		}
		else if(FILTER_TIME_LAST_WEEK.equals(filterTime)) {
			FiltersButtonManager.selectButtonTime(timeLastWeek);
		}
		else if(FILTER_TIME_MORE.equals(filterTime)) {
			FiltersButtonManager.selectButtonTime(timeMore);
		}
	}
	
	private void restoreButtonPlace(String place, CityModel city, TextView button) {
		
		// Only the city whose name equals filterPlace is selected; if no name matches, the time
		// section stays hidden.
		if(filterPlace != null && filterPlace.equals(place)) {
			FiltersButtonManager.selectButtonPlace(button);
			showTimeSection(city);
		}
	}

	/**
	 * Sets Done to call timeTravel, shows the time section and deactivates each period whose value
	 * is zero. Listeners are then attached only to buttons still activated. Example: getToday()
	 * returns 0 and the rest are nonzero, so today is deactivated and the other four get
	 * listeners.
	 */
	private void showTimeSection(CityModel place) {
		FiltersButtonManager.showButtonDone(filtersButton);
		filtersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				timeTravel();
			}
		});

		filtersTimeSection.setVisibility(View.VISIBLE);
		filtersTimeSection.startAnimation(FiltersAnimationsManager.showTimeSection());

		// Runs the clock animation at most once, and never when restoring.
		if(showAnimations && !timeAnimationShowed) {
			FiltersAnimationsManager.clockAnimation(getActivity(), clockMinutes, clockHours);
			timeAnimationShowed = true;
		}
		
		if(place.getToday() == 0) {
			FiltersButtonManager.deactivateButton(timeToday);
		}
		if(place.getYesterday() == 0) {
			FiltersButtonManager.deactivateButton(timeYesterday);
		}
		if(place.getLastWeekend() == 0) {
			FiltersButtonManager.deactivateButton(timeLastWeekend);
		}
		if(place.getLastWeek() == 0) {
			FiltersButtonManager.deactivateButton(timeLastWeek);
		}
		if(place.getMore() == 0) {
			FiltersButtonManager.deactivateButton(timeMore);
		}
		
		if(timeToday.isActivated()) {
			setOnClickButtonTime(timeToday);
		}
		
		if(timeYesterday.isActivated()) {
			setOnClickButtonTime(timeYesterday);
		}
		
		if(timeLastWeekend.isActivated()) {
			setOnClickButtonTime(timeLastWeekend);
		}
		
		if(timeLastWeek.isActivated()) {
			setOnClickButtonTime(timeLastWeek);
		}
		
		if(timeMore.isActivated()) {
			setOnClickButtonTime(timeMore);
		}
	}
	
	/**
	 * Selecting a time saves and applies the filter at once through timeTravel, with no Done press
	 * needed.
	 */
	private void setOnClickButtonTime(final TextView button) {
		
		button.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				FiltersButtonManager.clearButtonsTimeSelected(timeToday, timeYesterday, timeLastWeekend, timeLastWeek, timeMore);
				filterTime = FiltersButtonManager.selectButtonTime(button);
				timeTravel();
			}
		});
	}
	
	/**
	 * Removes the button listener so it does nothing while hidden. The 200 ms delay lets the
	 * dismiss animation play before the section becomes GONE.
	 */
	private void dismissTimeSection() {
		FiltersButtonManager.dismissButton(filtersButton);
		filtersButton.setOnClickListener(null);
		filtersTimeSection.startAnimation(FiltersAnimationsManager.dismissTimeSection());
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				filtersTimeSection.setVisibility(View.GONE);
			}
		}, 200);
	}
	
	/**
	 * Persists all three fields, including a null time, shows loading, empties the cards queue so
	 * old cards are not mixed in, requests filtered cards and closes the panel.
	 */
	public void timeTravel() {

		TangleApplication.getStorage().storeString(FILTER_PLACE_KEY, filterPlace);
		TangleApplication.getStorage().storeString(FILTER_PLACE_ID_KEY, filterPlaceId);
		TangleApplication.getStorage().storeString(FILTER_TIME_KEY, filterTime);

		Log.i("FILTERS", "FilterPlace saving " + filterPlace);
		Log.i("FILTERS", "FilterPlaceID saving " + filterPlaceId);
		Log.i("FILTERS", "FilterTime saving " + filterTime);
		
		HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING_WITH_FILTERS);
		
		((HomeActivity) getActivity()).getCardsFragment().resetCardsQueue();
		
		GetCardsService service = new GetCardsService(cardsHandler, filterPlaceId, filterTime);
		service.run();
		
		close();
	}
	
	/**
	 * Clears place selection, hides the time section, stores null for all three keys and reloads
	 * unfiltered cards. The static fields are not reset, so the logs print the in-memory values,
	 * not the cleared ones.
	 */
	public void goBackToTheStart() {

		FiltersButtonManager.clearButtonsPlace(numberOfPlaces, place1, place2, place3, place4, placeOdd);
		dismissTimeSection();
		TangleApplication.getStorage().storeString(FILTER_PLACE_KEY, null);
		TangleApplication.getStorage().storeString(FILTER_PLACE_ID_KEY, null);
		TangleApplication.getStorage().storeString(FILTER_TIME_KEY, null);
		
		Log.i(TAG, "FilterPlace saving " + filterPlace);
		Log.i(TAG, "FilterPlaceID saving " + filterPlaceId);
		Log.i(TAG, "FilterTime saving " + filterTime);
		
		HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);
		
		((HomeActivity) getActivity()).getCardsFragment().resetCardsQueue();
		
		GetCardsService service = new GetCardsService(cardsHandler);
		service.run();
		
		close();
	}
	
	private void close() {

		((HomeActivity) getActivity()).getActionBarManager().closeFiltersFragment();
	}
	
	/**
	 * Plays the exit animations, then removes the fragment after 500 ms. The null check covers a
	 * fragment already detached by then, and commitAllowingStateLoss avoids an exception if the
	 * activity state was already saved.
	 */
	public void closeFragment() {
		
		filtersShadow.startAnimation(FiltersAnimationsManager.dismissShadow());
		filtersContainer.startAnimation(FiltersAnimationsManager.slideOutAnimation(getActivity()));
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() == null) {
					return;
				}
				getActivity().getSupportFragmentManager().beginTransaction().remove(
						getFragment()).commitAllowingStateLoss();
			}
		}, 500);
	}
	
	/**
	 * Needed because inside the anonymous Runnable, this refers to the Runnable, not the fragment.
	 */
	private FiltersFragment getFragment() {

		return this;
	}
}
