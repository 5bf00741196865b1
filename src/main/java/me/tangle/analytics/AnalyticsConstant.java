/*
 * Holds the string and flag constants the analytics handlers pass around. Each tracked event is
 * described by a category, an action and a label. AnalyticsEventsHandler picks one constant of
 * each kind for every message code it handles and hands the three to AnalyticsManager.sendEventGA.
 * The two booleans are the values AnalyticsHandler passes to AnalyticsManager.setAnalytics to
 * switch analytics on or off. Every field is static and final, so the class only serves as a
 * shared namespace and keeps no state.
 */
package me.tangle.analytics;

/**
 * Fields are grouped by heading, labels first and actions and categories afterwards, so the three
 * strings of one event sit in different blocks; AnalyticsEventsHandler is where they are paired.
 */
public class AnalyticsConstant {
	private static final String TAG = AnalyticsConstant.class.getSimpleName();

	/**
	 * Analytics label constants
	 */

	public static final String GOOGLE_ANALYTICS = "GOOGLE_ANALYTICS";
	public static final String FACEBOOK_INSIGHTS = "FACEBOOK_INSIGHTS";

	/**
	 * AnalyticsHandler passes these to AnalyticsManager.setAnalytics; they are separate from
	 * AnalyticsHandler's int message codes ANALYTICS_ON = 0 and ANALYTICS_OFF = 1, which only
	 * select the case.
	 */
	public static final boolean ANALYTICS_ON = true;
	public static final boolean ANALYTICS_OFF = false;

	// FACEBOOK LOGIN MEASURES
	public static final String LABEL_FB_LOGIN_BUTTON_CLICKED = "Facebook Login: Button Clicked";
	/**
	 * Every Facebook login label is sent with CATEGORY_FACEBOOK_SIGNUP and ACTION_FB_LOGIN, so the
	 * label alone tells a button click from a completed login or from one of the five error kinds
	 * below.
	 */
	public static final String LABEL_FB_LOGIN_COMPLETED = "Facebook Login: Completed";
	public static final String LABEL_FB_LOGIN_ERROR_INFO = "Facebook Login ERROR: Getting User Info";
	public static final String LABEL_FB_LOGIN_ERROR_ALBUMS_PHOTOS = "Facebook Login ERROR: Getting Albums and Photos";
	public static final String LABEL_FB_LOGIN_ERROR_FRIENDS = "Facebook Login ERROR: Getting Friends";
	public static final String LABEL_FB_LOGIN_ERROR_INTERESTS = "Facebook Login ERROR: Getting Interests";
	public static final String LABEL_FB_LOGIN_ERROR_STORING_LOCAL_DATA = "Facebook Login ERROR: Getting Storing Local Data";
	/**
	 * Both registration labels go with ACTION_FB_REGISTRATION; the consent label is chosen for
	 * REGISTRATION_COMPLETED_WITH_CONSENSUS and the plain one for REGISTRATION_COMPLETED.
	 */
	public static final String LABEL_FB_REGISTRATION_COMPLETED = "Facebook Registration Complete";
	public static final String LABEL_FB_REGISTRATION_COMPLETED_CONSENSUS = "Facebook Registration Complete with consent to thirdy party";
	public static final String LABEL_FB_LOGOUT_BUTTON_CLICKED = "Facebook Logout: Button Clicked";
	public static final String LABEL_FB_LOGOUT_COMPLETED = "Facebook Logout: Complete";
	/**
	 * Server and network failures of logout get separate labels, so the two causes are counted
	 * apart under ACTION_FB_LOGOUT.
	 */
	public static final String LABEL_FB_LOGOUT_ERROR_SERVER = "Facebook Logout ERROR: Server Error";
	public static final String LABEL_FB_LOGOUT_ERROR_NETWORK = "Facebook Logout ERROR: Network Error";

	// PRIVACY POLICY
	public static final String LABEL_PRIVACY_POLICY_BUTTON_LOGIN_CLICKED = "Privicy Policy: Button Clicked at Login";

	// DELETE ACCOUNT
	public static final String LABEL_DELETE_ACCOUNT_COMPLETED = "Delete Account: Account successfully deleted";
	/**
	 * Delete-account labels are sent under CATEGORY_FACEBOOK_SIGNUP with ACTION_DELETE_ACCOUNT,
	 * next to the login and logout events, not under a category of their own.
	 */
	public static final String LABEL_DELETE_ERROR_LOCAL = "Delete Account ERROR: Local Error";
	public static final String LABEL_DELETE_ERROR_SERVER = "Delete Account ERROR: Server Error";

	// ACTIVE DAILY USERS
	public static final String LABEL_ACTIVE_USER_DAILY = "Daily Active Users (DAU)";

	// CHAT
	public static final String LABEL_CHAT_MESSAGES_COUNTER = "CHAT: Messages Counter";

	// DIRECT MESSAGE
	public static final String LABEL_DIRECT_MESSAGE_SEND_CLICKED = "DIRECT MESSAGE: Send button clicked";
	public static final String LABEL_DIRECT_MESSAGE_SENT = "DIRECT MESSAGE: Sent";
	public static final String LABEL_DIRECT_MESSAGE_RECEIVED = "DIRECT MESSAGE: Received";

	// LOCATION
	public static final String LABEL_LOCATION_SENT = "LOCATION: Sent";
	/**
	 * The five location labels split the outcome of sending a location into accepted, rejected,
	 * JSON exception, server not responding and a plain not sent.
	 */
	public static final String LABEL_LOCATION_SENT_OK = "LOCATION: Sent - Accepted";
	public static final String LABEL_LOCATION_SENT_REJECTED = "LOCATION: Sent - Rejected";
	public static final String LABEL_LOCATION_NOT_SENT_JSON_EXCEPTION = "LOCATION: Not Sent - Json Exception";
	public static final String LABEL_LOCATION_NOT_SENT_SERVER_NOT_RESPONDING = "LOCATION: Not Sent - Server not responding";
	public static final String LABEL_LOCATION_NOT_SENT = "LOCATION: Not Sent";

	// SETTINGS GENERAL
	public static final String LABEL_DISCOVERY_PREFERENCES_CHANGED = "GENERAL: Changed";

	// INTERESTED IN
	public static final String LABEL_INTERESTED_IN_BOYS = "INTERESTED IN: Boys";
	/**
	 * Labels repeat their action's text as a prefix, for example ACTION_INTERESTED_IN is
	 * "INTERESTED IN" and this label is "INTERESTED IN: Girls", so a label still reads clearly
	 * when viewed without its action.
	 */
	public static final String LABEL_INTERESTED_IN_GIRLS = "INTERESTED IN: Girls";
	public static final String LABEL_INTERESTED_IN_BOTH = "INTERESTED IN: Both";

	// AGE RANGE
	public static final String LABEL_AGE_RANGE_CHANGED = "AGE RANGE: Changed";

	// DISTANCE RANGE
	public static final String LABEL_DISTANCE_RANGE_CHANGED = "DISTANCE RANGE: Changed";

	// DISCOVERY MODE
	public static final String LABEL_DISCOVERY_MODE_ON = "DISCOVERY MODE: On";
	public static final String LABEL_DISCOVERY_MODE_OFF = "DISCOVERY MODE: Off";

	// PEOPLE SEEN
	public static final String LABEL_NO_TANGLED_PEOPLE = "TANGLED PEOPLE: No Tangle People";
	public static final String LABEL_PERSON_SEEN_INFO = "PERSON SEEN: Info";
	public static final String LABEL_PERSON_SEEN_LIKE = "PERSON SEEN: Like";
	public static final String LABEL_PERSON_SEEN_HIDE = "PERSON SEEN: Hide";

	// MATCH
	public static final String LABEL_MATCHES_COUNTER = "MATCH: Matches Counter";

	/**
	 * Analytics action constants
	 */

	// FACEBOOK LOGIN MEASURES
	public static final String ACTION_FB_LOGIN = "Facebook Login";
	public static final String ACTION_FB_LOGOUT = "Facebook Logout";
	public static final String ACTION_FB_REGISTRATION = "Facebook Registration";

	// PRIVACY POLICY
	public static final String ACTION_PRIVACY_POLICY = "Privicy Policy";

	// DELETE ACCOUNT
	public static final String ACTION_DELETE_ACCOUNT = "Delete Account";

	// ACTIVE DAILY USERS
	public static final String ACTION_ACTIVE_USERS = "Active Users";

	/**
	 * Categories form the top level of an event; AnalyticsEventsHandler uses
	 * CATEGORY_FACEBOOK_SIGNUP for login, logout, registration and account deletion,
	 * CATEGORY_USERS for daily active users and CATEGORY_PRIVACY_POLICY for the privacy policy
	 * click.
	 */
	public static final String CATEGORY_FACEBOOK_SIGNUP = "Facebook Login, Logout and Registration";
	public static final String CATEGORY_PRIVACY_POLICY = "Privacy Policy";
	public static final String CATEGORY_KEY_METRICS = "Key Metrics";
	public static final String CATEGORY_USERS = "Users Metrics";

	// TANGLED PEOPLE
	public static final String CATEGORY_TANGLED_PEOPLE = "TANGLED PEOPLE";
	public static final String ACTION_PERSON_SEEN = "PERSON SEEN";
	public static final String ACTION_TANGLED_PEOPLE = "TANGLED PEOPLE";

	// TIME TRAVEL
	public final static String CATEGORY_TIME_TRAVEL = "TIME TRAVEL";
	/**
	 * Category and action here carry the same text but are separate fields, so changing one leaves
	 * the other unchanged; the direct message and tangled people pairs work the same way.
	 */
	public final static String ACTION_TIME_TRAVEL = "TIME TRAVEL";

	// MACTHES
	public final static String ACTION_MATCH = "MATCH";

	// CHAT
	public final static String ACTION_CHAT = "CHAT";

	// DIRECT MESSAGE
	public final static String CATEGORY_DIRECT_MESSAGE = "DIRECT MESSAGE";
	public final static String ACTION_DIRECT_MESSAGE = "DIRECT MESSAGE";

	// CARDS
	public static final String ACTION_CARDS = "CARDS";

	// PEOPLE SEEN
	public static final String CATEGORY_PEOPLE_SEEN = "PEOPLE SEEN";

	// TANGLED PEOPLE
	public static final String LIKE_CLICKING_BUTTON_IN_PROFILE = "like_clicking_profile";
	public static final String PASS_CLICKING_BUTTON_IN_PROFILE = "pass_clicking_profile";
	public static final String LIKE_CLICKING_BUTTON = "like_clicking";
	public static final String PASS_CLICKING_BUTTON = "pass_clicking";
	public static final String LIKE_SWIPING = "like_swiping";
	public static final String PASS_SWIPING = "pass_swiping";

	// TIME TRAVEL
	public static final String TIME_TRAVEL_OPENED = "TIME TRAVEL: Opened";
	public static final String TIME_TRAVEL_CITY_USED = "TIME TRAVEL: Used only with city";
	public static final String TIME_TRAVEL_CITY_AND_TIME_USED = "TIME TRAVEL: Used with city and time";

	// SETTINGS GENERAL
	public static final String ACTION_DISCOVERY_PREFERENCES = "GENERAL";
	/**
	 * The action value "GENERAL" is the prefix of LABEL_DISCOVERY_PREFERENCES_CHANGED, "GENERAL:
	 * Changed", while the category carries the section name.
	 */
	public static final String CATEGORY_DISCOVERY_PREFERENCES = "DISCOVERY PREFERENCES";

	// INTERESTED IN
	public static final String ACTION_INTERESTED_IN = "INTERESTED IN";

	// AGE RANGE
	public static final String ACTION_AGE_RANGE = "AGE RANGE";

	// DISTANCE RANGE
	public static final String ACTION_DISTANCE_RANGE = "DISTANCE RANGE";

	// DISCOVERY MODE
	public static final String ACTION_DISCOVERY_MODE = "DISCOVERY MODE";

	// LOCATION
	public static final String ACTION_LOCATION = "LOCATION";

}
