/*
 * Holds what the app knows about one other user who has been seen: the TangleUserModel, where and
 * how far away they were, when and how often they were seen, like and pass times, photo details,
 * and common friends and interests. Every field is read and written by a plain getter and setter
 * pair with no checks or derived values, so each value stays as the caller last set it. The public
 * constants give shared string names for these values, and toString prints a short summary of the
 * id, city and the two common lists.
 */
package me.tangle.models;

import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

import me.tangle.models.facebook.FacebookFriendModel;
import me.tangle.models.facebook.FacebookInterestModel;

public class PersonSeenModel {	
	/**
	 * PERSON_ID and PICTURE_ID both hold the string id, so code that uses them as keys cannot tell
	 * them apart by value.
	 */
	public static final String PERSON_ID = "id";
	public static final String DISTANCE = "distance";
	public static final String POSITION = "position";
	public static final int WALKING_PAST_DISTANCE = 250;
	public static final String SEEN_LAST_TIME = "last_time_seen";
	public static final String SEEN_FIRST_TIME = "first_time_seen";
	public static final String LIKED_DATE_TIME = "like_time";
	public static final String NUMBER_TIMES_SEEN = "num_times";
	public static final String PERSON_FIRST_NAME = "first_name";
	public static final String COMMON_FRIENDS = "common_friends";	
	public static final String COMMON_INTERESTS = "common_interests";
	public static final String PERSON_BIO = "bio";
	public static final String PERSON_LOOKING_FOR = "looking_for";
	public static final String PERSON_AGE = "age";
	public static final String PERSON_PICTURES = "pictures";
	public static final String PERSON_MAIN_PICTURE = "main_picture";
	public static final String FLAG_LIKED = "liked";
	public static final String FLAG_MATCH = "matched";
	public static final String MAIN_PHOTO_ID = "main_photo_id";
	public static final String MAIN_PHOTO_INDEX = "main_photo_index";
		
	public static final String HEIGHT = "height";
	public static final String SOURCE = "source";
	public static final String PHOTOS = "photos";
	public static final String WIDTH = "width";
	public static final String PICTURE_ID = "id";
	public static final String MAIN_PHOTO_SOURCE = "photo_source";
	public static final String NUM_PHOTOS = "num_photos";
	public static final String NUM_COMMON_FRIENDS = "num_common_friends";
	public static final String NUM_COMMON_INTERESTS = "num_common_interests";
	public static final String STAFF = "staff";
	
	private static final String TAG = PersonSeenModel.class.getSimpleName();
	/**
	 * Field defaults: id, the location strings and the dates start null, and the numbers start at
	 * zero. The two lists and venue stay null until their setters run.
	 */
	private BigInteger id = null;
	private String city = null;
	private String address = null;
	private String profilePhotoUrl = null;
	private float distance = 0;
	private int couterProfileViews = 0;
	private Date seenLastTime = null;
	private Date seenFirstTime = null;
	private Date likeDateTime = null;
	private Date passDateTime = null;
	private int numberTimesSeen = 0;
	/**
	 * Null until setCommonFriends is called; the getter returns this same list, so a caller that
	 * changes it also changes this object's state.
	 */
	private ArrayList<FacebookFriendModel> commonFriends;
	private ArrayList<FacebookInterestModel> commonInterests;
	private VenueModel venue;
	private TangleUserModel user;
	private String mainPhotoId;
	private int mainPhotoIndex;
	private int numPhotos;
	/**
	 * numCommonFriends and numCommonInterests are set separately from the lists and are not kept
	 * in step with their sizes.
	 */
	private int numCommonFriends;
	private int numCommonInterests;
	private boolean staff;
	
	
	public PersonSeenModel() {
	}
	
	/**
	 * The only constructor that sets the user; it logs a verbose line through android.util.Log, so
	 * it needs the Android runtime or a stub for Log.
	 */
	public PersonSeenModel(TangleUserModel user) {
		this.user = user;
		Log.v(TAG, "Inside PersonSeen Constructor");
	}
	
	public void setId(BigInteger id) {
		this.id = id;
	}
	
	/**
	 * Replaces the same user that getTangleUser returns.
	 */
	public void setPersonSeen(TangleUserModel user) {
		this.user = user;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public TangleUserModel getTangleUser() {
		return user;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getAddress() {
		return address;
	}
	
	public BigInteger getId() {
		return id;
	}
		

	public int getCouterProfileViews() {
		return couterProfileViews;
	}

	
	public void setCouterProfileViews(int couterProfileViews) {
		this.couterProfileViews = couterProfileViews;
	}

	
	public ArrayList<FacebookInterestModel> getCommonInterests() {
		return commonInterests;
	}

	
	public void setCommonInterests(ArrayList<FacebookInterestModel> commonInterests) {
		this.commonInterests = commonInterests;
	}

	
	public ArrayList<FacebookFriendModel> getCommonFriends() {
		return commonFriends;
	}

	
	public void setCommonFriends(ArrayList<FacebookFriendModel> commonFriends) {
		this.commonFriends = commonFriends;
	}



	public VenueModel getVenue() {
		return venue;
	}


	
	public void setVenue(VenueModel venue) {
		this.venue = venue;
	}
	

	public Date getLastTimeSeen() {
		return seenLastTime;
	}


	public void setLastTimeSeen(Date seenLastTime) {
		this.seenLastTime = seenLastTime;
	}


	public Date getFirstTimeSeen() {
		return seenFirstTime;
	}
	
	
	public void setFirstTimeSeen(Date seenFirstTime) {
		this.seenFirstTime = seenFirstTime;
	}

	
	public Date getLikeDateTime() {
		return likeDateTime;
	}
	
	public void setLikeDateTime(Date likeDateTime) {
		this.likeDateTime = likeDateTime;
	}
	
	public Date getPassDateTime() {
		return passDateTime;
	}

	
	/**
	 * Stores into passDateTime; despite the parameter name likeDateTime, it does not touch
	 * likeDateTime.
	 */
	public void setPassDateTime(Date likeDateTime) {
		this.passDateTime = likeDateTime;
	}


	
	public int getNumberTimesSeen() {
		return numberTimesSeen;
	}


	
	/**
	 * There are no bounds here: a negative count, or any other count, is kept as given.
	 */
	public void setNumberTimesSeen(int numeberTimesSeen) {
		this.numberTimesSeen = numeberTimesSeen;
	}


	/**
	 * Get the profile photo URL
	 */
	public String getProfilePhotoUrl() {
		return profilePhotoUrl;
	}



	/**
	 * Set the profile photo URL
	 */
	public void setProfilePhotoUrl(String profilePhotoUrl) {
		this.profilePhotoUrl = profilePhotoUrl;
	}


	public String getMainPhotoId() {
		return mainPhotoId;
	}


	public void setMainPhotoId(String mainPhotoId) {
		this.mainPhotoId = mainPhotoId;
	}


	public int getMainPhotoIndex() {
		return mainPhotoIndex;
	}


	/**
	 * Kept apart from mainPhotoId and numPhotos; nothing here checks that the index is below
	 * numPhotos.
	 */
	public void setMainPhotoIndex(int mainPhotoIndex) {
		this.mainPhotoIndex = mainPhotoIndex;
	}


	/**
	 * Get distance between user and seen person
	 */
	public float getDistance() {
		return distance;
	}


	/**
	 * Set distance between user and seen person
	 */
	public void setDistance(float distance) {
		// Stored as a float with no unit conversion here; WALKING_PAST_DISTANCE is an int and is
		// not compared with it in this class.
		this.distance = distance;
	}


	/**
	 * Get the number of user profile photos
	 */
	public int getNumPhotos() {
		return numPhotos;
	}


	/**
	 * Set the number of user profile photos
	 */
	public void setNumPhotos(int numPhotos) {
		this.numPhotos = numPhotos;
	}


	/**
	 * Get the number of common FB friends
	 */
	public int getNumCommonFriends() {
		return numCommonFriends;
	}


	/**
	 * Set the number of common FB friends
	 */
	public void setNumCommonFriends(int numCommonFriends) {
		this.numCommonFriends = numCommonFriends;
	}


	/**
	 * Get the number of common FB interests
	 */
	public int getNumCommonInterests() {
		return numCommonInterests;
	}


	/**
	 * Set the number of common FB interests
	 */
	public void setNumCommonInterests(int numCommonInterestes) {
		this.numCommonInterests = numCommonInterestes;
	}	
	
	public boolean isStaff() {
		return staff;
	}
	
	public void setStaff(boolean staff){
		this.staff = staff;
	}
	
	@Override
	public String toString() {
		// Builds the text by string concatenation. Null fields print as null, and each list prints
		// through ArrayList.toString, which calls each element's toString. For id 42, city Rome
		// and no lists set, the result is [user_id:42, city: Rome, common_friends: null,
		// common_interests: null, ].
		String out = "";
		out += "[";
		out += "user_id:" + id + ", ";
		out += "city: " + city + ", ";				
		out += "common_friends: " + commonFriends + ", ";
		out += "common_interests: " + commonInterests + ", ";
		out += "]";
		return out;
	}
}
