/*
 * Base for API calls: each subclass does its work in run() and can ask getUrl() for the request
 * prefix. getUrl picks the server root from TangleApplication.DEVELOPMENT_STAGE_MODE, then appends
 * a base path chosen by comparing the runtime class name with a fixed set of service classes. The
 * Facebook login services and the access token service get v1/facebook/users/, the other listed
 * services get v1/users/, and any other subclass gets the bare server root.
 */
package me.tangle.api;

import android.util.Log;

import me.tangle.application.TangleApplication;
import me.tangle.application.token.UpdateAccessTokenService;
import me.tangle.intro.login.facebook.friends.GetFriendsService;
import me.tangle.intro.login.facebook.interests.GetInterestsService;
import me.tangle.intro.login.facebook.photos.GetPhotosService;
import me.tangle.intro.login.facebook.userinfo.GetUserInfoService;
import me.tangle.location.SendLocationService;
import me.tangle.menu.preferences.UpdateUserPreferencesService;
import me.tangle.menu.profile.edit.EditProfileService;
import me.tangle.menu.profile.edit.pictures.add.AddPictureService;
import me.tangle.menu.profile.edit.pictures.change.ChangePictureService;
import me.tangle.menu.profile.edit.pictures.delete.DeletePictureService;
import me.tangle.menu.profile.edit.pictures.mainpic.UpdateMainPictureService;
import me.tangle.menu.profile.wholikedme.GetWhoLikedMeService;
import me.tangle.menu.settings.account.delete.DeleteUserAccountService;
import me.tangle.menu.settings.account.logout.LogOutService;
import me.tangle.menu.settings.notifications.ManageNotificationsService;
import me.tangle.person_seen.SendLikeService;
import me.tangle.person_seen.SendPassService;
import me.tangle.person_seen.profile.GetUserProfileService;
import me.tangle.person_seen.profile.block.BlockPersonService;
import me.tangle.tabs.cards.GetCardsService;
import me.tangle.tabs.people_liked.GetPeopleLikedService;
import me.tangle.tabs.people_matched.GetPeopleMatchedService;
import me.tangle.tabs.people_matched.chat.GetChatMessagesService;
import me.tangle.tabs.people_matched.chat.SendChatMessageService;

public abstract class RESTService {

	private final static String TAG = RESTService.class.getSimpleName();
	protected final static String OUTCOME = "outcome";
	/**
	 * Implemented by each concrete service to perform its request; getUrl is the helper it can
	 * call for the URL prefix.
	 */
	public abstract void run();

	public String getUrl() {

		Log.v(TAG, "Getting the API URL.");
		
		String URL;
		// This is the full runtime class name, so only the exact listed classes match; a subclass
		// of a listed service is not matched and gets the bare root.
		String className = this.getClass().getName();

		// Stage mode 2 targets the development server
		if (TangleApplication.DEVELOPMENT_STAGE_MODE == 2) {
			URL = RESTApiConstant.DEVELOPMENT_SERVER_URL;
		} else {
			// Any other mode value, including 0 or 1, uses the production root.
			URL = RESTApiConstant.PRODUCTION_SERVER_URL;
		}

		if (areEqual(className, GetUserInfoService.class.getName()) || areEqual(className, GetPhotosService.class.getName()) || areEqual(className, GetFriendsService.class.getName()) || areEqual(className, GetInterestsService.class.getName()) || areEqual(className, UpdateAccessTokenService.class.getName())) {
			URL += RESTApiConstant.FACEBOOK_LOGIN_BASE_URL;
		}
		// Every remaining branch appends the same v1/users/ path; a new service that needs it has
		// to be listed here by class, or it gets only the server root.
		if (areEqual(className, SendLocationService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, GetCardsService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, SendLikeService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, SendPassService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, AddPictureService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, ChangePictureService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, DeletePictureService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, UpdateMainPictureService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, UpdateUserPreferencesService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, EditProfileService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, GetPeopleLikedService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, GetPeopleMatchedService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, LogOutService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, DeleteUserAccountService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, BlockPersonService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, GetWhoLikedMeService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, SendChatMessageService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, GetChatMessagesService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, ManageNotificationsService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}
		if (areEqual(className, GetUserProfileService.class.getName())) {
			URL += RESTApiConstant.API_VERSION_1_USER_BASE_URL;
		}

		// The result always ends with a slash, ready for an id or a path segment to be appended.
		return URL;
	}

	/**
	 * compareTo returns zero exactly for equal strings, so this is a plain equality test; it would
	 * throw NullPointerException on a null first argument, but names from getName are never null.
	 */
	private static boolean areEqual(String one, String two) {

		int res = one.compareTo(two);
		
		if (res == 0) {
			return true;
		} else {
			return false;
		}
		
	}
}
