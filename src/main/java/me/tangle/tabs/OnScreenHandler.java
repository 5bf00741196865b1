package me.tangle.tabs;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import me.tangle.application.TangleApplication;
import me.tangle.tabs.cards.CardsFeedbackManager;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.tabs.people_liked.PeopleLikedFeedbackManager;
import me.tangle.tabs.people_matched.PeopleMatchedFeedbackManager;

/**
 * Handler that updates the action bar buttons and the feedbacks shown in the
 * cards, people liked and people matched tabs of {@link HomeActivity} in
 * response to the messages it receives.
 */
public class OnScreenHandler extends Handler {

	/**
	 * Log lines from this handler appear under CardsHandler's simple name, not OnScreenHandler's.
	 */
	private static final String TAG = CardsHandler.class.getSimpleName();

	//-----> Common messages <------
	public static final int ACTIONBAR_SHOW_TIME_TRAVEL = 1;
	/**
	 * Action bar ids occupy 1 to 6. Every id in this class must stay distinct, because a repeated
	 * value becomes a duplicate case label in handleMessage and will not compile.
	 */
	public static final int ACTIONBAR_SHOW_SORTING = ACTIONBAR_SHOW_TIME_TRAVEL+1;
	public static final int ACTIONBAR_SHOW_NO_CONNECTION = ACTIONBAR_SHOW_TIME_TRAVEL+2;
	public static final int ACTIONBAR_HIDE_TIME_TRAVEL = ACTIONBAR_SHOW_TIME_TRAVEL+3;
	public static final int ACTIONBAR_HIDE_SORTING = ACTIONBAR_SHOW_TIME_TRAVEL+4;
	public static final int ACTIONBAR_HIDE_NO_CONNECTION = ACTIONBAR_SHOW_TIME_TRAVEL+5;

	//-----> Cards tab messages <------
	public static final int CARDS_SHOW_LOADING = 11;
	public static final int CARDS_SHOW_LOADING_WITH_FILTERS = CARDS_SHOW_LOADING+1;
	public static final int CARDS_TAKING_MORE_TIME = CARDS_SHOW_LOADING+2;
	public static final int CARDS_SHOW_INCREASE_DISTANCE = CARDS_SHOW_LOADING+3;
	public static final int CARDS_SHOW_NO_NEW_PEOPLE = CARDS_SHOW_LOADING+4;
	public static final int CARDS_SHOW_NO_PEOPLE_SEEN = CARDS_SHOW_LOADING+5;
	public static final int CARDS_SHOW_NO_MORE_PEOPLE_IN_FILTER = CARDS_SHOW_LOADING+6;
	public static final int CARDS_SHOW_DISCOVERY_MODE = CARDS_SHOW_LOADING+7;
	public static final int CARDS_SHOW_ERROR_OCCURRED = CARDS_SHOW_LOADING+8;
	/**
	 * Hide ids are show ids plus 10, so cards hides run 21 to 28. CARDS_CLEAR_FEEDBACKS is 11+19 =
	 * 30, just below the people liked block at 31.
	 */
	public static final int CARDS_HIDE_LOADING = CARDS_SHOW_LOADING+10;
	public static final int CARDS_HIDE_LOADING_WITH_FILTERS = CARDS_SHOW_LOADING+11;
	public static final int CARDS_HIDE_INCREASE_DISTANCE 	 = CARDS_SHOW_LOADING+12;
	public static final int CARDS_HIDE_NO_NEW_PEOPLE        = CARDS_SHOW_LOADING+13;
	public static final int CARDS_HIDE_NO_PEOPLE_SEEN 		 = CARDS_SHOW_LOADING+14;
	public static final int CARDS_HIDE_NO_MORE_PEOPLE_IN_FILTER = CARDS_SHOW_LOADING+15;
	public static final int CARDS_HIDE_DISCOVERY_MODE 		 = CARDS_SHOW_LOADING+16;
	public static final int CARDS_HIDE_ERROR_OCCURRED       = CARDS_SHOW_LOADING+17;
	public static final int CARDS_CLEAR_FEEDBACKS = CARDS_SHOW_LOADING+19;

	//-----> People liked tab messages <------
	public static final int PEOPLE_LIKED_SHOW_LOADING = 31;
	public static final int PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS = PEOPLE_LIKED_SHOW_LOADING+1;
	public static final int PEOPLE_LIKED_TAKING_MORE_TIME = PEOPLE_LIKED_SHOW_LOADING+2;
	public static final int PEOPLE_LIKED_SHOW_NO_PEOPLE_LIKED = PEOPLE_LIKED_SHOW_LOADING+3;
	public static final int PEOPLE_LIKED_SHOW_ERROR_OCCURRED = PEOPLE_LIKED_SHOW_LOADING+4;
	/**
	 * People liked hides run 41 to 44, and the clear id is 31+19 = 50.
	 */
	public static final int PEOPLE_LIKED_HIDE_LOADING = PEOPLE_LIKED_SHOW_LOADING+10;
	public static final int PEOPLE_LIKED_HIDE_LOADING_WITH_FILTERS = PEOPLE_LIKED_SHOW_LOADING+11;
	public static final int PEOPLE_LIKED_HIDE_NO_PEOPLE_LIKED 		= PEOPLE_LIKED_SHOW_LOADING+12;
	public static final int PEOPLE_LIKED_HIDE_ERROR_OCCURRED       = PEOPLE_LIKED_SHOW_LOADING+13;
	public static final int PEOPLE_LIKED_CLEAR_FEEDBACKS = PEOPLE_LIKED_SHOW_LOADING+19;

	//-----> People matched tab messages <------
	public static final int PEOPLE_MATCHED_SHOW_LOADING = 51;
	public static final int PEOPLE_MATCHED_TAKING_MORE_TIME = PEOPLE_MATCHED_SHOW_LOADING+1;
	public static final int PEOPLE_MATCHED_SHOW_NO_PEOPLE_MATCHED = PEOPLE_MATCHED_SHOW_LOADING+2;
	public static final int PEOPLE_MATCHED_SHOW_ERROR_OCCURRED = PEOPLE_MATCHED_SHOW_LOADING+3;
	/**
	 * People matched hides run 61 to 63. The clear id is 51+19 = 70, one below
	 * SHOW_FIRST_FEEDBACK_IN_CARDS_FRAGMENT at 71.
	 */
	public static final int PEOPLE_MATCHED_HIDE_LOADING = PEOPLE_MATCHED_SHOW_LOADING+10;
	public static final int PEOPLE_MATCHED_HIDE_NO_PEOPLE_MATCHED = PEOPLE_MATCHED_SHOW_LOADING+11;
	public static final int PEOPLE_MATCHED_HIDE_ERROR_OCCURRED = PEOPLE_MATCHED_SHOW_LOADING+12;
	public static final int PEOPLE_MATCHED_CLEAR_FEEDBACKS = PEOPLE_MATCHED_SHOW_LOADING+19;
	
	public static final int SHOW_FIRST_FEEDBACK_IN_CARDS_FRAGMENT = 71;
	public static final int PAGE_SELECTED_CARDS             = 72;
	public static final int PAGE_SELECTED_PEOPLE_LIKED      = 73;
	public static final int PAGE_SELECTED_PEOPLE_MATCHED    = 74;
	
	private HomeActivity activity;
	private HomeActionBarManager actionBarManager;
	private CardsFeedbackManager cardsFeedbackManager;
	private PeopleLikedFeedbackManager peopleLikedFeedbackManager;
	private PeopleMatchedFeedbackManager peopleMatchedFeedbackManager;

	/**
	 * The implicit Handler() super constructor binds this handler to the Looper of the creating
	 * thread. Construct it on the main thread so that handleMessage, which touches views, runs
	 * there. The four managers start as null and must be supplied through their setters before the
	 * first message arrives.
	 */
	public OnScreenHandler (HomeActivity activity) {
		this.activity = null;
		this.actionBarManager = null;
		this.cardsFeedbackManager = null;
		this.peopleLikedFeedbackManager = null;
		this.peopleMatchedFeedbackManager = null;
		setActivity (activity);
	}

	@Override
	public void handleMessage(Message msg) {
		int msgId = msg.what;

		// These checks only log. Processing continues, so a case that uses a missing manager still
		// throws a NullPointerException.
		if (actionBarManager == null) {
			Log.e (TAG, "* actionBarManager is null *");
		}
		if (cardsFeedbackManager == null) {
			Log.e (TAG, "* cardsFeedbackManager is null *");
		}
		if (peopleLikedFeedbackManager == null) {
			Log.e (TAG, "* peopleLikedFeedbackManager is null *");
		}
		if (peopleMatchedFeedbackManager == null) {
			Log.e (TAG, "* peopleMatchedFeedbackManager is null *");
		}

		// There is no default branch, so an unknown msg.what is ignored after the null checks
		// above.
		switch (msgId) {

		// Message: show time travel button in actionbar
		case ACTIONBAR_SHOW_TIME_TRAVEL:
			showTimeTravelButton();
			break;
			
		// Message: show sorting button in actionbar
		case ACTIONBAR_SHOW_SORTING:
			showSortingButton();
			break;
			
		// Message: show no connection feedback
		case ACTIONBAR_SHOW_NO_CONNECTION:
			// Both pull-to-refresh lists are told their refresh is complete whether or not either
			// was refreshing, so neither spinner stays up once connectivity changes.
			activity.getPeopleLikedFragment().getPtrListView().onRefreshComplete();
			activity.getPeopleMatchedFragment().getPtrListView().onRefreshComplete();
			actionBarManager.showNoConnectionFeedback();
			break;

		// Message: hide time travel button in actionbar
		case ACTIONBAR_HIDE_TIME_TRAVEL:
			// The time travel button and the filters button are the same control;
			// showTimeTravelButton also ends in showFiltersButton.
			actionBarManager.hideFiltersButton();
			break;
			
		// Message: hide sorting button in actionbar
		case ACTIONBAR_HIDE_SORTING:
			actionBarManager.hideSortingButton();
			break;
			
		// Message: dismiss no connection feedback
		case ACTIONBAR_HIDE_NO_CONNECTION:
			activity.getPeopleLikedFragment().getPtrListView().onRefreshComplete();
			activity.getPeopleMatchedFragment().getPtrListView().onRefreshComplete();
			actionBarManager.dismissNoConnectionFeedback();
			break;

		//-----> Cards tab messages <------
			
		// Message: show loading (firstly with no filters as it will be the common feedback)
		case CARDS_SHOW_LOADING:
			// Cards and feedbacks are cleared before the new feedback is shown, so only one cards
			// feedback is ever on screen.
			actionBarManager.hideFiltersButton();
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showLoadingPeopleSeen();
			break;
			
			// Message: show loading (but this time checking if filter is applied)
		case CARDS_SHOW_LOADING_WITH_FILTERS:
			// Unlike CARDS_SHOW_LOADING, this leaves the filters button as it is.
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showLoadingFilterApplied();
			break;

			// Message: loading is taking more time than expected
		case CARDS_TAKING_MORE_TIME:
			// At most one of the two loading feedbacks is expected to be on screen. If neither is
			// showing, this message does nothing.
			if (cardsFeedbackManager.isShowingLoadingPeopleSeen())
				cardsFeedbackManager.showLoadingPeopleSeenIsTakingMoreTime();
			if (cardsFeedbackManager.isShowingLoadingFilterApplied())
				cardsFeedbackManager.showLoadingFilterAppliedIsTakingMoreTime();
			break;

			// Message: show no more people remaining for this user and distance range; allow to increase distance
		case CARDS_SHOW_INCREASE_DISTANCE:
			actionBarManager.hideFiltersButton();
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showFeedbackIncreaseDistanceRange();
			break;

			// Message: show no new people remaining for this user
		case CARDS_SHOW_NO_NEW_PEOPLE:
			actionBarManager.hideFiltersButton();
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showFeedbackNoNewPeople();
			break;

			// Message: show no people seen so far
		case CARDS_SHOW_NO_PEOPLE_SEEN:
			actionBarManager.hideFiltersButton();
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showFeedbackNoPeopleSeen();
			break;

			// Message: show no more people remaining in this filter for this user; filters button stays as it is
		case CARDS_SHOW_NO_MORE_PEOPLE_IN_FILTER:
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showFeedbackNoMorePeopleInFilter();
			break;

			// Message: show invisible mode; allow to put discovery mode on
		case CARDS_SHOW_DISCOVERY_MODE:
			actionBarManager.hideFiltersButton();
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showFeedbackPutDiscoveryModeOn();
			break;

			// Message: show error occurred; filters button only if a filter place is stored
		case CARDS_SHOW_ERROR_OCCURRED:
			// A null value under "FILTER_PLACE" means no filter place is stored, so the button is
			// hidden.
			String currentFilter = TangleApplication.getStorage().getString("FILTER_PLACE");
			if(currentFilter != null){
				actionBarManager.showFiltersButton();
			}else{
				actionBarManager.hideFiltersButton();
			}
			activity.getCardsFragment().clearCards();
			cardsFeedbackManager.clearFeedbacks();
			cardsFeedbackManager.showFeedbackErrorOccurred();
			break;

			// Message: hide loading (firstly with no filters as it will be the common feedback)
		case CARDS_HIDE_LOADING:
			// Hide messages dismiss only their own feedback and never change the action bar
			// buttons or the cards.
			cardsFeedbackManager.dismissLoadingPeopleSeen();
			break;
			
			// Message: hide loading (but this time checking if filter is applied)
		case CARDS_HIDE_LOADING_WITH_FILTERS:
			cardsFeedbackManager.dismissLoadingFilterApplied();
			break;

			// Message: hide increase distance
		case CARDS_HIDE_INCREASE_DISTANCE:
			cardsFeedbackManager.dismissFeedbackIncreaseDistanceRange();
			break;

			// Message: hide no new people
		case CARDS_HIDE_NO_NEW_PEOPLE:
			cardsFeedbackManager.dismissFeedbackNoNewPeople();
			break;

			// Message: hide no people seen
		case CARDS_HIDE_NO_PEOPLE_SEEN:
			cardsFeedbackManager.dismissFeedbackNoPeopleSeen();
			break;

			// Message: hide no more people remaining in this filter
		case CARDS_HIDE_NO_MORE_PEOPLE_IN_FILTER:
			cardsFeedbackManager.dismissFeedbackNoMorePeopleInFilter();
			break;

			// Message: hide discovery mode feedback
		case CARDS_HIDE_DISCOVERY_MODE:
			cardsFeedbackManager.dismissFeedbackPutDiscoveryModeOn();
			break;

			// Message: hide error occurred
		case CARDS_HIDE_ERROR_OCCURRED:
			cardsFeedbackManager.dismissFeedbackErrorOccurred();
			break;

			// Message: clear all feedbacks
		case CARDS_CLEAR_FEEDBACKS:
			// The cards themselves are left in place; only the feedbacks and the filters button
			// are cleared.
			actionBarManager.hideFiltersButton();
			cardsFeedbackManager.clearFeedbacks();
			break;
	
		//-----> People liked tab messages <------
			
		case PEOPLE_LIKED_SHOW_LOADING:
			// Sorting is hidden here but not for the sorting-applied loading or for the error
			// feedback.
			actionBarManager.hideSortingButton();
			activity.getPeopleLikedFragment().clearList();
			activity.getPeopleLikedFragment().dismissFooter();
			peopleLikedFeedbackManager.clearFeedbacks();
			peopleLikedFeedbackManager.showLoadingPeopleLiked();
			break;
			
		case PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS:
			//Don't hide actionbar icon now
			activity.getPeopleLikedFragment().clearList();
			activity.getPeopleLikedFragment().dismissFooter();
			peopleLikedFeedbackManager.clearFeedbacks();
			peopleLikedFeedbackManager.showLoadingSortingApplied();
			break;
			
		case PEOPLE_LIKED_TAKING_MORE_TIME:
			if (peopleLikedFeedbackManager.isShowingLoadingPeopleLiked())
				peopleLikedFeedbackManager.showLoadingPeopleLikedIsTakingMoreTime();
			if (peopleLikedFeedbackManager.isShowingLoadingSortingApplied())
				peopleLikedFeedbackManager.showLoadingSortingAppliedIsTakingMoreTime();
			break;
			
		case PEOPLE_LIKED_SHOW_NO_PEOPLE_LIKED:
			actionBarManager.hideSortingButton();
			activity.getPeopleLikedFragment().clearList();
			activity.getPeopleLikedFragment().dismissFooter();
			peopleLikedFeedbackManager.clearFeedbacks();
			peopleLikedFeedbackManager.showFeedbackNoPeopleLiked();
			break;
			
		case PEOPLE_LIKED_SHOW_ERROR_OCCURRED:
			activity.getPeopleLikedFragment().clearList();
			activity.getPeopleLikedFragment().dismissFooter();
			peopleLikedFeedbackManager.clearFeedbacks();
			peopleLikedFeedbackManager.showFeedbackErrorOccurred();
			break;
			
		case PEOPLE_LIKED_HIDE_LOADING:
			// The top bar is dismissed before the loading feedback goes away.
			activity.getPeopleLikedFragment().dismissTopBarAfterLoadingDismissed();
			peopleLikedFeedbackManager.dismissLoadingPeopleLiked();
			break;
			
		case PEOPLE_LIKED_HIDE_LOADING_WITH_FILTERS:
			peopleLikedFeedbackManager.dismissLoadingSortingApplied();
			break;
			
		case PEOPLE_LIKED_HIDE_NO_PEOPLE_LIKED:
			peopleLikedFeedbackManager.dismissFeedbackNoPeopleLiked();
			break;
			
		case PEOPLE_LIKED_HIDE_ERROR_OCCURRED:
			peopleLikedFeedbackManager.dismissFeedbackErrorOccurred();
			break;
			
		case PEOPLE_LIKED_CLEAR_FEEDBACKS:
			// Unlike PEOPLE_MATCHED_CLEAR_FEEDBACKS, this also hides the sorting button.
			actionBarManager.hideSortingButton();
			peopleLikedFeedbackManager.clearFeedbacks();
			break;
			
		//-----> People matched tab messages <------
			
		case PEOPLE_MATCHED_SHOW_LOADING:
			// People matched messages never touch the action bar buttons; those buttons are
			// handled only on page selection.
			activity.getPeopleMatchedFragment().clearList();
			activity.getPeopleMatchedFragment().dismissFooter();
			peopleMatchedFeedbackManager.clearFeedbacks();
			peopleMatchedFeedbackManager.showLoadingPeopleMatched();
			break;
			
		case PEOPLE_MATCHED_TAKING_MORE_TIME:
			if (peopleMatchedFeedbackManager.isShowingLoadingPeopleMatched())
				peopleMatchedFeedbackManager.showLoadingPeopleMatchedIsTakingMoreTime();
			break;
			
		case PEOPLE_MATCHED_SHOW_NO_PEOPLE_MATCHED:
			activity.getPeopleMatchedFragment().clearList();
			activity.getPeopleMatchedFragment().dismissFooter();
			peopleMatchedFeedbackManager.clearFeedbacks();
			peopleMatchedFeedbackManager.showFeedbackNoPeopleMatched();
			break;
			
		case PEOPLE_MATCHED_SHOW_ERROR_OCCURRED:
			activity.getPeopleMatchedFragment().clearList();
			activity.getPeopleMatchedFragment().dismissFooter();
			peopleMatchedFeedbackManager.clearFeedbacks();
			peopleMatchedFeedbackManager.showFeedbackErrorOccurred();
			break;
			
		case PEOPLE_MATCHED_HIDE_LOADING:
			peopleMatchedFeedbackManager.dismissLoadingPeopleMatched();
			break;
			
		case PEOPLE_MATCHED_HIDE_NO_PEOPLE_MATCHED:
			peopleMatchedFeedbackManager.dismissFeedbackNoPeopleMatched();
			break;
			
		case PEOPLE_MATCHED_HIDE_ERROR_OCCURRED:
			peopleMatchedFeedbackManager.dismissFeedbackErrorOccurred();
			break;
			
		case PEOPLE_MATCHED_CLEAR_FEEDBACKS:
			peopleMatchedFeedbackManager.clearFeedbacks();
			break;	
			
		//-----> Other messages <------
		case SHOW_FIRST_FEEDBACK_IN_CARDS_FRAGMENT:
			// A false "discoverable" value means invisible mode. Unlike CARDS_SHOW_DISCOVERY_MODE,
			// the cards are not cleared here.
			if (!TangleApplication.getStorage().getBoolean("discoverable")) {
				Log.i(TAG, "User in INVISIBLE MODE!");
				actionBarManager.hideFiltersButton();
				cardsFeedbackManager.clearFeedbacks();
				cardsFeedbackManager.showFeedbackPutDiscoveryModeOn();	
			} else {
				//Si NO SE ESTA MOSTRANDO NADA, entonces se muestra loading
				if (!cardsFeedbackManager.isShowingSomething()) {	
					Log.i(TAG, "First LOAD NEW PEOPLE Feedback Started");
					actionBarManager.hideFiltersButton();
					cardsFeedbackManager.showLoadingPeopleSeen();
				} else if (cardsFeedbackManager.isShowingLoadingPeopleSeen()
						|| cardsFeedbackManager.isShowingFeedbackPutDiscoveryModeOn()
						|| cardsFeedbackManager.isShowingFeedbackNoNewPeople()
						|| cardsFeedbackManager.isShowingFeedbackNoPeopleSeen()
						|| cardsFeedbackManager.isShowingFeedbackIncreaseDistanceRange()
						|| cardsFeedbackManager.isShowingFeedbackErrorOccurred()) {
					// The filters button is hidden again whenever one of the six blocking
					// feedbacks is already on screen.
					Log.i(TAG, "double check, hide filter buton");
					actionBarManager.hideFiltersButton();
				}
			}
			break;

		case PAGE_SELECTED_CARDS:
			// This list of six cards feedbacks must match the one in showTimeTravelButton and the
			// else-if in SHOW_FIRST_FEEDBACK_IN_CARDS_FRAGMENT. The filter-loading and
			// no-more-people-in-filter feedbacks are left out of all three on purpose, so those
			// feedbacks can share the screen with the filters button.
			if (cardsFeedbackManager.isShowingLoadingPeopleSeen() 
					||cardsFeedbackManager.isShowingFeedbackNoNewPeople()
					||cardsFeedbackManager.isShowingFeedbackNoPeopleSeen()
					||cardsFeedbackManager.isShowingFeedbackIncreaseDistanceRange()
					||cardsFeedbackManager.isShowingFeedbackPutDiscoveryModeOn()
					||cardsFeedbackManager.isShowingFeedbackErrorOccurred())
				actionBarManager.hideFiltersButton();
			else
				showTimeTravelButton();
			// Sorting is always hidden on the cards tab, after the filters decision.
			actionBarManager.hideSortingButton();
			break;
		
		case PAGE_SELECTED_PEOPLE_LIKED:
			// Any people liked feedback on screen keeps sorting hidden. Otherwise
			// showSortingButton still rechecks the menu and the selected page.
			if (peopleLikedFeedbackManager.isShowingSomething()) {
				actionBarManager.hideSortingButton();
			} else {
				showSortingButton();
			}
			actionBarManager.hideFiltersButton();
			break;
			
		case PAGE_SELECTED_PEOPLE_MATCHED:
			// Neither button applies on the people matched tab.
			actionBarManager.hideFiltersButton();
			actionBarManager.hideSortingButton();
			break;
			
		}		
	}
	
	/**
	 * Method to show the filters button without overlapping the feedbacks
	 */
	private void showTimeTravelButton() {
		// Each failed guard logs an error and hides the button. A show request therefore never
		// leaves the button in its previous state. Page index 0 is treated as the cards tab, so if
		// the selected page is updated after this message, the button stays hidden.
		if (!activity.getSlidingMenu().isMenuShowing()) {
			if (activity.getPageSelected() == 0) {
				if (!cardsFeedbackManager.isShowingLoadingPeopleSeen()
						&& !cardsFeedbackManager.isShowingFeedbackNoNewPeople()
						&& !cardsFeedbackManager.isShowingFeedbackNoPeopleSeen()
						&& !cardsFeedbackManager.isShowingFeedbackIncreaseDistanceRange()
						&& !cardsFeedbackManager.isShowingFeedbackPutDiscoveryModeOn()
						&& !cardsFeedbackManager.isShowingFeedbackErrorOccurred()) {
					actionBarManager.showFiltersButton();	
				} else {
					Log.e(TAG, "ACTIONBAR_SHOW_TIME_TRAVEL asked while FEEDBACK SHOWED");
					actionBarManager.hideFiltersButton();
				}
			} else {
				Log.e(TAG, "ACTIONBAR_SHOW_TIME_TRAVEL asked outside CARD_FRAGMENT");
				actionBarManager.hideFiltersButton();
			}
		} else {
			Log.e(TAG, "ACTIONBAR_SHOW_TIME_TRAVEL asked when MENU IS SHOWING");
			actionBarManager.hideFiltersButton();
		}
	}
	
	/**
	 * Method to show the sorting button without overlapping the feedbacks
	 */
	private void showSortingButton() {
		if (!activity.getSlidingMenu().isMenuShowing()) {
			// This mirrors showTimeTravelButton. Page index 1 is treated as the people liked tab,
			// and any people liked feedback on screen blocks the sorting button.
			if (activity.getPageSelected() == 1) {
				if (!peopleLikedFeedbackManager.isShowingSomething()) {	
					actionBarManager.showSortingButton();	
				} else {
					Log.e(TAG, "ACTIONBAR_SHOW_SORTING asked while FEEDBACK SHOWED");
					actionBarManager.hideSortingButton();
				}
			} else {
				Log.e(TAG, "ACTIONBAR_SHOW_SORTING asked outside PEOPLE_LIKED_FRAGMENT");
				actionBarManager.hideSortingButton();
			}
		} else {
			Log.e(TAG, "ACTIONBAR_SHOW_SORTING asked when MENU IS SHOWING");
			actionBarManager.hideSortingButton();
		}
	}

	//************************************************************************//
	//************************ GETTERS Y SETTERS *****************************//
	//************************************************************************//

	/**
	 * Sets the Home Activity.
	 * @param activity: Activity to refer.
	 */
	public void setActivity (HomeActivity activity) {
		// No null check is made. A null activity makes every case that reaches through it throw.
		this.activity = activity;
	}
	/**
	 * Returns Home Activity.
	 * @return {@link HomeActivity}
	 */
	public HomeActivity getActivity () {
		return activity;
	}

	/**
	 * Sets the Action Bar Manager.
	 * @param actionBarManager: Action Bar Manager to refer.
	 */
	public void setActionBarManager (HomeActionBarManager actionBarManager) {
		this.actionBarManager = actionBarManager;
	}
	/**
	 * Returns the Action Bar Manager.
	 * @return {@link HomeActionBarManager}
	 */
	public HomeActionBarManager getActionBarManager () {
		return actionBarManager;
	}

	/**
	 * Sets the Cards Feedback Manager.
	 * @param cardsFeedbackManager: Cards Feedback Manager to refer.
	 */
	public void setCardsFeedbackManager (CardsFeedbackManager cardsFeedbackManager) {
		this.cardsFeedbackManager = cardsFeedbackManager;
	}
	/**
	 * Returns the Cards Feedback Manager.
	 * @return {@link CardsFeedbackManager}
	 */
	public CardsFeedbackManager getCardsFeedbackManager () {
		return cardsFeedbackManager;
	}

	/**
	 * Sets the People Liked Feedback Manager.
	 * @param peopleLikedFeedbackManager: People Liked Feedback Manager to refer.
	 */
	public void setPeopleLikedFeedbackManager (PeopleLikedFeedbackManager peopleLikedFeedbackManager) {
		this.peopleLikedFeedbackManager = peopleLikedFeedbackManager;
	}
	/**
	 * Returns the People Liked Feedback Manager.
	 * @return {@link PeopleLikedFeedbackManager}
	 */
	public PeopleLikedFeedbackManager getPeopleLikedFeedbackManager () {
		return peopleLikedFeedbackManager;
	}

	/**
	 * Sets the People Matched Feedback Manager.
	 * @param peopleMatchedFeedbackManager: People Matched Feedback Manager to refer.
	 */
	public void setPeopleMatchedFeedbackManager (PeopleMatchedFeedbackManager peopleMatchedFeedbackManager) {
		this.peopleMatchedFeedbackManager = peopleMatchedFeedbackManager;
	}
	/**
	 * Returns the People Matched Feedback Manager.
	 * @return {@link PeopleMatchedFeedbackManager}
	 */
	public PeopleMatchedFeedbackManager getPeopleMatchedFeedbackManager () {
		return peopleMatchedFeedbackManager;
	}
}
