/*
 * Reacts to connectivity broadcasts by reloading screens that were left showing offline feedback.
 * onReceive captures the current HomeActivity or ChatActivity from TangleApplication, ignores any
 * other screen, and posts restoreConnection after a short delay. restoreConnection acts only when
 * the device is online and the stored was_off_line flag is set. It clears that flag and then,
 * depending on which activity is visible, hides the offline bar and re-runs the services for the
 * cards, people liked and people matched tabs, or reloads chat messages.
 */
package me.tangle.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import me.tangle.api.RESTClient;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.tabs.cards.GetCardsService;
import me.tangle.tabs.people_liked.GetPeopleLikedService;
import me.tangle.tabs.people_liked.PeopleLikedHandler;
import me.tangle.tabs.people_matched.GetPeopleMatchedService;
import me.tangle.tabs.people_matched.PeopleMatchedHandler;
import me.tangle.tabs.people_matched.chat.ChatActivity;
import me.tangle.utility.HandlerUtility;

public class ConnectionReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionReceiver.class.getSimpleName();
	private static final String HOME_ACTIVITY = HomeActivity.class.getSimpleName();
	private static final String CHAT_ACTIVITY = ChatActivity.class.getSimpleName();
	/**
	 * Delay in milliseconds between the broadcast and the reconnect check.
	 */
	private static int WAITING_TIME = 100;
	/**
	 * Filled by onReceive and read later by restoreConnection and the restore methods; each
	 * broadcast sets at most one of them.
	 */
	private HomeActivity homeActivity;
	private ChatActivity chatActivity;
	private TangleApplication tangleApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "CONNECTION STATUS CHANGED");
		Log.i(TAG, "IS ONLINE = " + RESTClient.isOnline());
		Log.i(TAG, "WAS OFF LINE = " + TangleApplication.getStorage().getBoolean("was_off_line"));
		
		// Each early return below leaves nothing to restore: no application object, no foreground
		// activity, or an activity other than Home or Chat.
		tangleApp = (TangleApplication) TangleApplication.getAppContext();
		try {
			if (tangleApp != null) {
				if (tangleApp.getCurrentActivity() != null) {
					
					if (tangleApp.getCurrentActivity().getClass().getSimpleName().equalsIgnoreCase(HOME_ACTIVITY)) {
						homeActivity = (HomeActivity) tangleApp.getCurrentActivity();
					} else if (tangleApp.getCurrentActivity().getClass().getSimpleName().equalsIgnoreCase(CHAT_ACTIVITY)) {
						chatActivity = (ChatActivity) tangleApp.getCurrentActivity();
					} else {
						return;
					}
				} else {
					return;
				}
			} else {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The Handler binds to the looper of the thread running onReceive, so restoreConnection
		// runs on that thread 100 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				restoreConnection();
			}

		}, WAITING_TIME);

	}

	private void restoreConnection() {
		
		// Running service if we are on line again
		if (RESTClient.isOnline()) {
			
			// Without this flag the app was never marked offline, so a connectivity change while
			// already online triggers no reload.
			if (TangleApplication.getStorage().getBoolean("was_off_line")) {

				Log.i(TAG, "ONLINE AGAIN: Restoring Tangle");

				// Now we are again online, this should be set to false without checking the visibility of the activity.
				TangleApplication.getStorage().storeBoolean("was_off_line", false);

				// If home activity visible
				if (TangleApplication.isActivityVisible() && tangleApp.getCurrentActivity().getClass().getSimpleName().equalsIgnoreCase(HOME_ACTIVITY)) {

					// Get On Screen Handler
					OnScreenHandler onScreenHandler = homeActivity.getOnScreenHandler();
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.ACTIONBAR_HIDE_NO_CONNECTION);

					// Each tab is reloaded only if its feedback manager is showing something, so
					// tabs with normal content keep their state.
					if (onScreenHandler.getCardsFeedbackManager().isShowingSomething()) {
						restoreConnectionCards();
					}

					if (onScreenHandler.getPeopleLikedFeedbackManager().isShowingSomething()) {
						restoreConnectionPeopleLiked();
					}

					if (onScreenHandler.getPeopleMatchedFeedbackManager().isShowingSomething()) {
						restoreConnectionPeopleMatched();
					}
				}

				// If chat activity visible
				else if (TangleApplication.isActivityVisible() && tangleApp.getCurrentActivity().getClass().getSimpleName().equalsIgnoreCase(CHAT_ACTIVITY)) {
					chatActivity.dismissNoConnectionFeedback();
					restoreConnectionChat();
				}
			}
		}
	}

	public void restoreConnectionCards() {

		// Paging and filter values are cleared so the reload starts from the first page without
		// filters.
		TangleApplication.getStorage().storeString("paging", null);
		TangleApplication.getStorage().storeString("paging_cards", null);
		TangleApplication.getStorage().storeString("FILTER_PLACE", null);
		TangleApplication.getStorage().storeString("FILTER_TIME", null);
		TangleApplication.getStorage().storeString("FILTER_TIME", null);

		// When not discoverable no cards are requested, and the tab shows the discovery-mode
		// message instead.
		if (TangleApplication.getStorage().getBoolean("discoverable")) {

			HandlerUtility.sendMessage(homeActivity.getCardsHandler(), CardsHandler.RESET_CARDS_QUEUE);
			HandlerUtility.sendMessage(homeActivity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_LOADING);

			Log.i(TAG, "ONLINE AGAIN: Calling GetCardsService");
			GetCardsService serviceCards = new GetCardsService(homeActivity.getCardsHandler());
			serviceCards.run();

		} else {
			Log.i(TAG, "ONLINE AGAIN: invisible mode");
			HandlerUtility.sendMessage(homeActivity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_DISCOVERY_MODE);
		}
	}

	public void restoreConnectionPeopleLiked() {

		// As for cards, the shared and tab-specific paging and the sort order are cleared, the
		// list is emptied and a loading state is shown before the request.
		TangleApplication.getStorage().storeString("paging", null);
		TangleApplication.getStorage().storeString("paging_people_liked", null);
		TangleApplication.getStorage().storeString("SORTING_ORDER", null);

		HandlerUtility.sendMessage(homeActivity.getPeopleLikedHandler(), PeopleLikedHandler.HIDE_SORTING_TOP_BAR);
		HandlerUtility.sendMessage(homeActivity.getPeopleLikedHandler(), PeopleLikedHandler.CLEAR_ADAPTER);
		HandlerUtility.sendMessage(homeActivity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING);

		Log.i(TAG, "ONLINE AGAIN: Calling GetPeopleLikedService");
		GetPeopleLikedService servicePeopleLiked = new GetPeopleLikedService(homeActivity.getPeopleLikedHandler());
		servicePeopleLiked.run();
	}

	public void restoreConnectionPeopleMatched() {

		// Clears paging so matches reload from the first page into an emptied list.
		TangleApplication.getStorage().storeString("paging", null);
		TangleApplication.getStorage().storeString("paging_people_matched", null);

		HandlerUtility.sendMessage(homeActivity.getPeopleMatchedHandler(), PeopleMatchedHandler.CLEAR_ADAPTER);
		HandlerUtility.sendMessage(homeActivity.getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_SHOW_LOADING);

		Log.i(TAG, "ONLINE AGAIN: Calling GetPeopleMatchedService");
		GetPeopleMatchedService servicePeopleMatched = new GetPeopleMatchedService(homeActivity.getPeopleMatchedHandler());
		servicePeopleMatched.run();
	}

	public void restoreConnectionChat() {

		Log.i(TAG, "ONLINE AGAIN: Calling GetChat");
		// Hands the reload to the chat screen captured in onReceive.
		chatActivity.getOldChatMessage();
	}
}
