/*
 * Routes integer-coded messages from the cards screen and from card loading and back-end calls to
 * the home activity's cards fragment, to its on-screen handler, or to an analytics handler. Each
 * case in handleMessage does one or more of three things: it calls a fragment method, passing
 * msg.obj where the case needs data, it forwards a fixed code to the on-screen handler, or it
 * emits an analytics code, all through HandlerUtility. Some cases pick between two codes by
 * reading stored values. Most cases go through the HomeActivity reference, so it must be set
 * before messages arrive.
 */
package me.tangle.tabs.cards;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.models.PersonSeenModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

/**
 * This Handler is used by CardsFragment.java to get events from the cards (like, hide, add person)
 */
public class CardsHandler extends Handler {

    /* Tags for CardsHandler */
    private static final String TAG = CardsHandler.class.getSimpleName();

    /* Message codes for card actions */
    public final static int LIKE = 1;
    public final static int HIDE = 2;
    public final static int CLICK = 3;
    public final static int ADD = 4;
    public final static int SET_CITIES_WHERE_HAVE_BEEN = 5;
    public final static int RESET_CARDS_QUEUE = 6;
    public final static int SHOW_INCREASE_FEEDBACK = 7;
    public final static int SHOW_NO_PEOPLE_FEEDBACK = 8;

    /* Message codes for backend results, preferences and errors */
    public static final int LIKE_SENT = 11;
    public static final int LIKE_NOT_SENT = 12;
    public static final int PASS_SENT = 13;
    public static final int PASS_NOT_SENT = 14;
    public static final int SAVE_DISTANCE = 15;
    public static final int SAVE_DISCOVERY = 16;
    /**
     * Values 17 to 19 have no constant and no case, so a message carrying one of them is ignored
     * by handleMessage.
     */
    public static final int ERROR_OCCURRED = 20;
    public static final int IS_NOT_ONLINE = 21;
    public static final int TAKING_MORE_TIME = 22;

    /* Analytics events */
    public static final int TIME_TRAVEL_CITY_USED = 23;
    public static final int TIME_TRAVEL_CITY_AND_TIME_USED = 24;

    /**
     * Set by the constructor and replaceable through setActivity; cases that reach the fragment or
     * the on-screen handler read it with no null check, so messages handled while it is null throw
     * NullPointerException.
     */
    private HomeActivity activity = null;
    /**
     * Each CardsHandler makes its own analytics handler and only ever sends it bare event codes
     * through HandlerUtility.sendMessage.
     */
    private AnalyticsEventsHandler analyticsEventsHandler;

    public CardsHandler(HomeActivity activity) {
        setActivity(activity);
        analyticsEventsHandler = new AnalyticsEventsHandler();
    }

    /**
     * Set Activity attribute
     *
     * @param activity
     */
    public void setActivity(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Get Activity attribute
     *
     * @return HomeActivity
     */
    public HomeActivity getActivity() {
        return activity;
    }

    /**
     * Receive messages from CardFragment.java
     */
    @Override
    public void handleMessage(Message msg) {
        // The switch has no default branch, so any code without a case is dropped silently.
        switch (msg.what) {
            /* CARDS ACTIONS */
            case LIKE:
                Log.v(TAG, "Person liked, update the fragment!");
                activity.getCardsFragment().sendLike();
                break;

            case HIDE:
                Log.v(TAG, "Person hided, update the fragment!");
                activity.getCardsFragment().sendHide();
                break;

            case CLICK:
                Log.v(TAG, "Click on Card!");
                /* Analytic USER INFO */
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CARD_PROFILE_CLICKED);
                activity.getCardsFragment().showInfo();
                break;

                /* CARDS QUEUE ACTIONS */
            case ADD:
                Log.v(TAG, "[ENQUEUE] Adding people seen to the queue!");
                // Unchecked cast: the sender must put an ArrayBlockingQueue of PersonSeenModel in
                // msg.obj. Another type throws ClassCastException here, and null throws
                // NullPointerException at size() below.
                ArrayBlockingQueue<PersonSeenModel> cards = (ArrayBlockingQueue<PersonSeenModel>) msg.obj;
                Log.v(TAG, "People seen number inside CardsHandler = " + cards.size());
                activity.getCardsFragment().notifyEndFeedbacks(cards);
                break;

            case RESET_CARDS_QUEUE:
                Log.v(TAG, "Reset Cards Queue.");
                activity.getCardsFragment().resetCardsQueue();
                break;

                /* CITY time travel */
            case SET_CITIES_WHERE_HAVE_BEEN:
                Log.v(TAG, "Setting Cities where user have been.");
                // Raw cast: only the list type is checked here, not its elements, which go to the
                // activity as they are.
                activity.setCities((ArrayList) msg.obj);
                break;

            case SHOW_INCREASE_FEEDBACK:
                /* Analytic increase range */
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FEDDBACK_INCREASE_RANGE);
                Log.v(TAG, "Showing increase feedback.");
                HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_INCREASE_DISTANCE);
                break;

            case SHOW_NO_PEOPLE_FEEDBACK:
                /* Analytic no people */
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FEEDBACK_NO_CARDS);
                // The stored swipe count picks the message. A count of 0 means the user has never
                // swiped and gets the "no people seen at all" screen. Any other count, for example
                // 3, gets the "no new people" screen instead.
                if (TangleApplication.getStorage().getInt("user_swiped") == 0) {
                    Log.i(TAG, "Showing no people seen at all feedback.");
                    HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_NO_PEOPLE_SEEN);
                } else {
                    Log.i(TAG, "Showing no new people feedback.");
                    HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_NO_NEW_PEOPLE);
                }
                break;

                /* BACKEND COMMUNICATION */
                /* LIKE FEEDBACK */
            case LIKE_SENT:
                Log.v(TAG, "LIKE SENT");
                // msg.obj must be the PersonSeenModel that was liked; it is handed to the fragment
                // so it can react to the confirmed like.
                activity.getCardsFragment().likeSent((PersonSeenModel) msg.obj);
                break;

            // This case and the two pass cases below only log. A failed like or a pass result
            // changes no fragment or screen state.
            case LIKE_NOT_SENT:
                Log.v(TAG, "LIKE NOT SENT");
                break;

                /* PASS FEEDBACK */
            case PASS_SENT:
                Log.v(TAG, "PASS SENT");
                break;

            case PASS_NOT_SENT:
                Log.v(TAG, "PASS NOT SENT");
                break;

                /* PREFERENCES */
            case SAVE_DISTANCE:
                Log.v(TAG, "Saving user max distance!");
                // msg.obj is passed through without a cast, so its type is whatever saveDistance
                // accepts.
                activity.getCardsFragment().saveDistance(msg.obj);
                break;

            case SAVE_DISCOVERY:
                Log.v(TAG, "Saving discovery mode!");
                activity.getCardsFragment().saveDiscoveryMode(msg.obj);
                break;

            /* EXCEPTIONS for people seen */
            case ERROR_OCCURRED:
                Log.v(TAG, "ERROR OCCURRED");
                // Error and offline feedback go straight to the on-screen handler with no
                // analytics event, unlike the slow-loading case below.
                HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_ERROR_OCCURRED);
                break;

            case IS_NOT_ONLINE:
                Log.v(TAG, "SHOW FEEDBACK IS NOT ONLINE");
                HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.ACTIONBAR_SHOW_NO_CONNECTION);
                break;

            case TAKING_MORE_TIME:
                /* Analytic taking more time */
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FEDDBACK_TAKING_TOO_LONG);
                Log.v(TAG, "SHOW FEEDBACK TAKING MORE TIME");
                HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_TAKING_MORE_TIME);
                break;

                /* ANALYTICS EVENTS */
            /* TIME TRAVEL CITY */
            case TIME_TRAVEL_CITY_USED:
                Log.v(TAG, "Time travel CITY has been USED");
                // The first-session flag picks which analytics code is sent. This case and the
                // next never touch the activity.
                if (TangleApplication.getStorage().getBoolean("is_first_session")) {
                    HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.TIME_TRAVEL_CITY_USED_FIRST_SESSION);
                } else {
                    HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.TIME_TRAVEL_CITY_USED);
                }
                break;

            /* TIME TRAVEL CITY AND TIME */
            case TIME_TRAVEL_CITY_AND_TIME_USED:
                Log.v(TAG, "Time travel CITY AND TIME has been USED");
                if (TangleApplication.getStorage().getBoolean("is_first_session")) {
                    HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.TIME_TRAVEL_CITY_AND_TIME_USED_FIRST_SESSION);
                } else {
                    HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.TIME_TRAVEL_CITY_AND_TIME_USED);
                }
                break;
        }
    }
}
