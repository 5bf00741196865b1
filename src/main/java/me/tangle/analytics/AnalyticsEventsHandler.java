/*
 * Turns integer event codes into analytics events. A caller sends a Message whose what field holds
 * one of the int constants below. handleMessage runs on the thread of the Looper this Handler was
 * created on and picks the case for that code. That case passes a category, an action and a label
 * from AnalyticsConstant to sendEventGA on the AnalyticsManager built in the constructor. Messages
 * are handled one at a time, and no state besides that manager is kept between them.
 */
package me.tangle.analytics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * This class is responsible to handle all the events related with analytics.
 * 
 */

public class AnalyticsEventsHandler extends Handler {

	/**
	 * Created once in the constructor and reused for every message; only handleMessage reads it.
	 */
	private AnalyticsManager analyticsManager;

	// Constants for sending the proper Event/Measure to the controller.
	public static final int FACEBOOK_LOGIN_BUTTON_CLICKED = 0;
	public static final int FACEBOOK_LOGIN_COMPLETED = 1;
	public static final int FACEBOOK_LOGIN_ERROR_INFO = 2;
	public static final int FACEBOOK_LOGIN_ERROR_ALBUMS_PHOTOS = 3;
	public static final int FACEBOOK_LOGIN_ERROR_FRIENDS = 4;
	public static final int FACEBOOK_LOGIN_ERROR_INTERESTS = 5;
	public static final int FACEBOOK_LOGIN_ERROR_STORING_LOCAL_DATA = 6;
	public static final int REGISTRATION_COMPLETED = 7;
	public static final int REGISTRATION_COMPLETED_WITH_CONSENSUS = 8;
	public static final int FACEBOOK_LOGOUT_FB_BUTTON_CLICKED = 9;
	public static final int FACEBOOK_LOGOUT_COMPLETED = 10;
	public static final int FACEBOOK_LOGOUT_SERVER_ERROR = 11;
	public static final int FACEBOOK_LOGOUT_NETWORK_ERROR = 12;
	public static final int SERVER_FACEBOOK_LOGOUT_COMPLETED = 13;
	public static final int ACTIVE_USER_DAILY = 14;

	/**
	 * Codes 15 to 18 sit outside the Facebook block but are still handled below; the privacy
	 * policy click has its own category, while the deletion codes reuse the Facebook signup
	 * category.
	 */
	public static final int PRIVACY_POLICY_BUTTON_LOGIN_CLICKED = 15;

	public static final int DELETE_ACCOUNT_COMPLETED = 16;
	public static final int DELETE_ACCOUNT_LOCAL_ERROR = 17;
	public static final int DELETE_ACCOUNT_SERVER_ERROR = 18;

	/**
	 * Like and pass each come in three codes, by button, by swipe and from the profile, numbered
	 * 19 to 21 and 22 to 24.
	 */
	public static final int CARD_LIKE_BUTTON_CLICKED = 19;
	public static final int CARD_LIKE_SWIPED = 20;
	public static final int LIKE_CLICKED_IN_PROFILE = 21;
	public static final int CARD_PASS_BUTTON_CLICKED = 22;
	public static final int CARD_PASS_SWIPED = 23;
	public static final int PASS_CLICKED_IN_PROFILE = 24;
	public static final int CARD_INFO_BUTTON_CLICKED = 25;
	public static final int CARD_PROFILE_CLICKED = 26;
	public static final int PROFILE_PICTURES_GALLERY_CLICKED = 27;
	public static final int FEEDBACK_NO_CARDS = 28;
	public static final int FEDDBACK_INCREASE_RANGE = 29;
	public static final int FEDDBACK_TAKING_TOO_LONG = 30;

	/**
	 * The first-session time travel codes 31 to 33 pair one for one with 34 to 36, so
	 * first-session use gets numbers of its own.
	 */
	public static final int TIME_TRAVEL_OPENED_FIRST_SESSION = 31;
	public static final int TIME_TRAVEL_CITY_USED_FIRST_SESSION = 32;
	public static final int TIME_TRAVEL_CITY_AND_TIME_USED_FIRST_SESSION = 33;
	public static final int TIME_TRAVEL_OPENED = 34;
	public static final int TIME_TRAVEL_CITY_USED = 35;
	public static final int TIME_TRAVEL_CITY_AND_TIME_USED = 36;

	// PERSON LIKED
	public static final int PERSON_LIKED_VIEW_CLICKED = 37;
	public static final int PERSON_LIKED_PROFILE_GALLERY_CLICKED = 38;

	// DIRECT MESSAGE
	public static final int DIRECT_MESSAGE_BUTTON_CLICKED_LIST = 39;
	public static final int DIRECT_MESSAGE_BUTTON_CLICKED_DIALOG = 40;
	public static final int DIRECT_MESSAGE_BUTTON_CLICKED_PROFILE = 41;
	public static final int DIRECT_MESSAGE_SUGGESTIONS_CLOUDS_CLICKED = 42;
	public static final int DIRECT_MESSAGE_START_TIPING_MESSAGE = 43;
	public static final int DIRECT_MESSAGE_SEND_CLICKED = 44;
	public static final int DIRECT_MESSAGE_PICTURE_PROFILE_CLICKED = 45;
	public static final int DIRECT_MESSAGE_DIALOG_SEND_CLICKED = 46;
	public static final int DIRECT_MESSAGE_DIALOG_CANCEL_CLICKED = 47;
	public static final int DIRECT_MESSAGE_SUCCESSFULLY_PAYED_SENT = 48;
	public static final int DIRECT_MESSAGE_GOOGLE_PURCHASE_ERROR = 49;
	public static final int DIRECT_MESSAGE_GOOGLE_CONSUME_ERROR = 50;
	public static final int DIRECT_MESSAGE_SERVER_ERROR = 51;
	public static final int DIRECT_MESSAGE_RECEIVED = 52;
	public static final int DIRECT_MESSAGE_ACCEPTED = 53;
	public static final int DIRECT_MESSAGE_DECLINED = 54;

	// ORDERING
	public static final int SORTING_OPENED = 55;
	public static final int SORTING_LIKE_TIME_USED = 56;
	public static final int SORTING_LAST_TIME_SEEN_USED = 57;

	// MATCHES
	public static final int PERSON_MATCHED_PROFILE_VIEW_CLICKED = 58;
	public static final int PERSON_MATCHED_PROFILE_PICTURE_CLICKED = 59;
	public static final int PERSON_MATCHED_PROFILE_GALLERY_CLICKED = 60;
	public static final int NUMBER_PEOPLE_MATCHED = 61;

	// CHAT
	public static final int CHAT_MESSAGE_SENT_COUNTER = 62;
	public static final int CHAT_MESSAGE_RECEIVED_COUNTER = 63;
	public static final int CHAT_MESSAGE_SENT_AFTER_MATCH = 64;
	public static final int CHAT_MESSAGE_ANSWER_SENT = 65;
	public static final int CHAT_PROFILE_PICTURE_CLICKED = 66;

	// MENU ITEMS
	public static final int MENU_MY_PROFILE_CLICKED = 67;
	public static final int MENU_DISCOVERY_PREFERENCES_CLICKED = 68;
	public static final int MENU_SETTINGS_CLICKED = 69;
	public static final int MENU_SHARE_TANGLE_CLICKED = 70;
	public static final int MENU_CONTACT_US_CLICKED = 71;
	public static final int MENU_TUTORIAL_CLICKED = 72;
	public static final int MY_PROFILE_PICTURES_GALLERY_CLICKED = 73;
	public static final int MY_PROFILE_WHO_LIKES_ME_CLICKED = 74;

	// EDIT PROFILE SETTINGS
	public static final int EDIT_PROFILE_MAIN_PICTURE_CLICKED = 75;
	public static final int EDIT_PROFILE_PICTURE_SET_AS_MAIN = 76;
	public static final int EDIT_PROFILE_CHANGE_PICTURE_CLICKED = 77;
	public static final int EDIT_PROFILE_ADD_PICTURE_CLICKED = 78;
	public static final int EDIT_PROFILE_PICTURE_DELETED = 79;
	public static final int EDIT_PROFILE_ABOUT_ME_CHANGED = 80;
	public static final int EDIT_PROFILE_LOOKING_FOR_CHANGED = 81;

	// DISCOVERY PREFERENCES SETTINGS
	public static final int DISCOVERY_PREFERENCES_CHANGED = 82;
	public static final int DISCOVERY_PREFERENCES_INTERESTED_IN_CHANGED = 83;
	public static final int DISCOVERY_PREFERENCES_AGE_RANGE_CHANGED = 84;
	public static final int DISCOVERY_PREFERENCES_DISTANCE_CHANGED = 85;
	public static final int DISCOVERY_PREFERENCES_DISCOVERY_MODE_OFF = 86;
	public static final int DISCOVERY_PREFERENCES_DISCOVERY_MODE_ON = 87;

	// SETTINGS
	public static final int SETTINGS_TOS_CLICKED = 88;
	public static final int SETTINGS_TURN_OFF_PUSH_CHAT_MSG = 89;
	public static final int SETTINGS_TURN_OFF_PUSH_MATCHES = 90;
	public static final int SETTINGS_TURN_OFF_PUSH_WALKED_PAST = 91;
	public static final int SETTINGS_PRIVACY_POLICY_CLICKED = 92;
	public static final int SETTINGS_CONTACT_US_CLICKED = 93;
	public static final int SETTINGS_RATE_US_CLICKED = 94;
	public static final int SETTINGS_DELETE_ACCOUNT_BUTTON_CLICKED = 95;
	public static final int SETTINGS_DELETE_ACCOUNT_NO_CLICKED = 96;
	public static final int SETTINGS_DELETE_ACCOUNT_YES_CLICKED = 97;
	public static final int SETTINGS_LOGOUT_CLICKED = 98;

	// LOCATION
	public static final int LOCATION_SENT = 99;
	public static final int LOCATION_NOT_SENT_SERVER_ERROR = 100;
	public static final int LOCATION_NOT_SENT_LOCAL_ERROR = 101;

	// PUSH RECEIVED AND OPENED
	public static final int PUSH_WALKED_PAST_RECEIVED = 102;
	public static final int PUSH_NEW_MATCH_RECEIVED = 103;
	public static final int PUSH_DIRECT_MSG_RECEIVED = 104;
	public static final int PUSH_CHAT_MSG_RECEIVED = 105;
	public static final int PUSH_UPDATE_RECEIVED = 106;
	public static final int PUSH_WALKED_PAST_OPENED = 107;
	public static final int PUSH_NEW_MATCH_OPENED = 108;
	public static final int PUSH_DIRECT_MSG_OPENED = 109;
	public static final int PUSH_CHAT_MSG_OPENED = 110;

	/**
	 * Built from AnalyticsManager's simple name, not this class's, so log lines from here appear
	 * under AnalyticsManager's tag.
	 */
	private static final String TAG = AnalyticsManager.class.getSimpleName();

	/**
	 * Handler's no-argument constructor binds to the Looper of the creating thread, so
	 * handleMessage runs on that thread; on a thread without a Looper the superclass constructor
	 * throws before the log line below runs.
	 */
	public AnalyticsEventsHandler() {
		Log.v(TAG, "New AnalyticsEventsHandler created.");
		// Each handler gets its own manager, so two handlers mean two AnalyticsManager instances.
		analyticsManager = new AnalyticsManager();
	}

	@Override
	public void handleMessage(Message msg) {
		// Only the code is read; arg1, arg2 and obj are ignored, so callers cannot pass extra
		// detail such as a count through the message.
		int measure = msg.what;

		// A code with no case falls out of the switch without a call or a log line, so recording a
		// new event needs a case here as well as a constant above.
		switch (measure) {
		case FACEBOOK_LOGIN_BUTTON_CLICKED:
			// For what = 0 this calls sendEventGA("Facebook Login, Logout and Registration",
			// "Facebook Login", "Facebook Login: Button Clicked"); every case passes a category,
			// then an action, then a label constant.
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_BUTTON_CLICKED);
			break;

		case FACEBOOK_LOGIN_COMPLETED:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_COMPLETED);
			break;

		// The five login error cases share category and action and differ only in the label.
		case FACEBOOK_LOGIN_ERROR_INFO:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_ERROR_INFO);
			break;

		case FACEBOOK_LOGIN_ERROR_ALBUMS_PHOTOS:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_ERROR_ALBUMS_PHOTOS);
			break;

		case FACEBOOK_LOGIN_ERROR_FRIENDS:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_ERROR_FRIENDS);
			break;

		case FACEBOOK_LOGIN_ERROR_INTERESTS:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_ERROR_INTERESTS);
			break;

		case FACEBOOK_LOGIN_ERROR_STORING_LOCAL_DATA:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGIN,
					AnalyticsConstant.LABEL_FB_LOGIN_ERROR_STORING_LOCAL_DATA);
			break;

		// Registration uses ACTION_FB_REGISTRATION; the consent variant in the next case differs
		// only in its label.
		case REGISTRATION_COMPLETED:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP,
					AnalyticsConstant.ACTION_FB_REGISTRATION, AnalyticsConstant.LABEL_FB_REGISTRATION_COMPLETED);
			break;

		case REGISTRATION_COMPLETED_WITH_CONSENSUS:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP,
					AnalyticsConstant.ACTION_FB_REGISTRATION,
					AnalyticsConstant.LABEL_FB_REGISTRATION_COMPLETED_CONSENSUS);
			break;

		// Logout cases switch to ACTION_FB_LOGOUT under the same signup category.
		case FACEBOOK_LOGOUT_FB_BUTTON_CLICKED:
			analyticsManager
					.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGOUT,
							AnalyticsConstant.LABEL_FB_LOGOUT_BUTTON_CLICKED);
			break;

		case FACEBOOK_LOGOUT_COMPLETED:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGOUT,
					AnalyticsConstant.LABEL_FB_LOGOUT_COMPLETED);
			break;

		case FACEBOOK_LOGOUT_SERVER_ERROR:
			analyticsManager
					.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGOUT,
							AnalyticsConstant.LABEL_FB_LOGOUT_ERROR_SERVER);
			break;

		case FACEBOOK_LOGOUT_NETWORK_ERROR:
			analyticsManager
					.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_FB_LOGOUT,
							AnalyticsConstant.LABEL_FB_LOGOUT_ERROR_NETWORK);
			break;

		// Daily active users are filed under CATEGORY_USERS with ACTION_ACTIVE_USERS, not under
		// CATEGORY_KEY_METRICS.
		case ACTIVE_USER_DAILY:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_USERS, AnalyticsConstant.ACTION_ACTIVE_USERS,
					AnalyticsConstant.LABEL_ACTIVE_USER_DAILY);
			break;

		// The only case using the privacy policy category and action.
		case PRIVACY_POLICY_BUTTON_LOGIN_CLICKED:
			analyticsManager.sendEventGA(AnalyticsConstant.CATEGORY_PRIVACY_POLICY,
					AnalyticsConstant.ACTION_PRIVACY_POLICY,
					AnalyticsConstant.LABEL_PRIVACY_POLICY_BUTTON_LOGIN_CLICKED);
			break;

		// Account deletion events keep the Facebook signup category but use ACTION_DELETE_ACCOUNT,
		// so they group with login and logout yet stay apart by action.
		case DELETE_ACCOUNT_COMPLETED:
			analyticsManager
					.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_DELETE_ACCOUNT,
							AnalyticsConstant.LABEL_DELETE_ACCOUNT_COMPLETED);
			break;

		case DELETE_ACCOUNT_LOCAL_ERROR:
			analyticsManager
					.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_DELETE_ACCOUNT,
							AnalyticsConstant.LABEL_DELETE_ERROR_LOCAL);
			break;

		case DELETE_ACCOUNT_SERVER_ERROR:
			analyticsManager
					.sendEventGA(AnalyticsConstant.CATEGORY_FACEBOOK_SIGNUP, AnalyticsConstant.ACTION_DELETE_ACCOUNT,
							AnalyticsConstant.LABEL_DELETE_ERROR_SERVER);
			break;

		}
	}
}
