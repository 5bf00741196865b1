/*
 * Holds the server roots, JSON response keys and URL path pieces that are joined into request
 * URLs; the server roots end in a slash so a base path such as v1/users/ can be appended directly.
 */
package me.tangle.api;

public class RESTApiConstant {

	// Development
	public static String DEVELOPMENT_SERVER_URL = "https://api-dev.example/";

	// Production
	public static String PRODUCTION_SERVER_URL = "https://api.example/";

	/**
	 * Keys looked up in JSON responses from the API.
	 */
	public final static String SUCCESS = "success";
	public final static String STATUS = "status";
	public final static String DATA = "data";
	public final static String PAGING = "paging";
	public final static String IS_NOT_ONLINE = "not_online";

	public static String API_VERSION_1_USER_BASE_URL = "v1/users/";
	public static String FACEBOOK_LOGIN_BASE_URL = "v1/facebook/users/";
	public static String FACEBOOK_USER_INFO = "/info/";
	public static String FACEBOOK_USER_PHOTOS = "/photos/";
	public static String FACEBOOK_USER_FRIENDS = "/friends/";
	public static String FACEBOOK_USER_INTERESTS = "/interests/";
	public static String FACEBOOK_USER_ACCESS_TOKEN = "/access_token";
	public static String USER_LOCATIONS = "/locations";
	public static String GET_CARDS = "/cards";
	public static String SEND_LIKE = "/likes/";
	public static String SEND_PASSES = "/passes/";
	public static String MANAGE_PICTURE = "/facebook/photos/";
	public static String LIKES = "/likes";
	public static String WHO_LIKED_ME = "likes/";
	public static String GET_PEOPLE_MATCHED = "/matches";
	public static String DEVICES = "/devices/";
	public static String LOGOUT = "/session";
	public static String BLOCKS = "/blocks/";
	public static String CHAT_MESSAGES = "/matches/";
	public static String SETTINGS = "/settings";
	public static String VIEW_USER_PROFILE = "/view/users/";
}
