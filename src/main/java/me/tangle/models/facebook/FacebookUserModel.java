/*
 * Aggregates one Facebook user: an id and profile link taken from a Graph API user, a current
 * location, and four lists of photos, friends, interests and albums. Every constructor but the
 * no-argument one calls it first, so the lists exist before any data is loaded or added. Getters
 * hand out the live lists and setters store the caller's list as is, so changes on either side are
 * shared. update reloads only the id and link from a GraphUser, and clean resets the id and
 * empties the lists in place.
 */
package me.tangle.models.facebook;

import com.facebook.model.GraphLocation;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

public class FacebookUserModel {
	
	private final static String 		TAG 						= FacebookUserModel.class.getSimpleName();
	
	public static final String 			ID 							= "id";
	public static final String 			FACEBOOK_SESSION_TOKEN 		= "access_token";
	public static final String 			FACEBOOK_SESSION_TOKEN_EXPIRE = "expiry_date";
	public static final String 			FACEBOOK_NEW_ACCESS_TOKEN 	= "new_access_token";
	public static final String 			FACEBOOK_NEW_SESSION_TOKEN_EXPIRE = "new_expiry_date";
	
	//Primary/mandatory data
	private String 				id 				= null;
	private String 				profileLink 	= null;
	/**
	 * Marked transient, so Java's default serialization skips the location.
	 */
	private transient GraphLocation 	currLocation 	= null;
	
	//Secondary/optional data
	private ArrayList<FacebookPhotoModel> 	photos = null;
	private ArrayList<FacebookFriendModel> 	friends = null;
	private ArrayList<FacebookInterestModel>	interests = null;
	private ArrayList<FacebookAlbumModel>	albums = null;
	
	/**
	 * The fields start null, so each check passes and every list begins empty.
	 */
	public FacebookUserModel()
	{
		if(photos == null)
			photos = new ArrayList<FacebookPhotoModel>();
		
		if(friends == null)
			friends = new ArrayList<FacebookFriendModel>();
		
		if(interests == null)
			interests = new ArrayList<FacebookInterestModel>();
		
		if(albums == null)
			albums = new ArrayList<FacebookAlbumModel>();
	}
	
	public FacebookUserModel (GraphUser user)
	{
		// Must run first so the lists exist before loadFacebookData.
		this();
		this.loadFacebookData(user);
	}
	
	public FacebookUserModel (String id)
	{
		this();
		this.id = id;
	}
	
	public void update(GraphUser user)
	{
		loadFacebookData(user);
	}
	
	/**
	 * Reads only id and link from the GraphUser; the lists and the location are not touched, so
	 * calling update keeps what was already collected.
	 */
	private void loadFacebookData(GraphUser user)
	{
		setId(user.getId());
		setProfileLink(user.getLink());
	}
	
	/**
	 * profileLink and currLocation keep their values. Because clear works on the list objects
	 * themselves, any list obtained earlier through a getter or passed in through a setter is
	 * emptied too.
	 */
	public void clean()
	{
		setId(null);
		photos.clear();
		albums.clear();
		interests.clear();
		friends.clear();
	}

	//GETTERS & SETTERS
	public String getId() {
		return id;
	}
	public void setId(String id) 
	{
		this.id = id;
	}
	public String getProfileLink() {
		return profileLink;
	}
	public void setProfileLink(String profileLink) {
		this.profileLink = profileLink;
	}
	public GraphLocation getCurrLocation() {
		return currLocation;
	}
	public void setCurrLocation(GraphLocation currLocation) {
		this.currLocation = currLocation;
	}
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public FacebookPhotoModel getPicture(int index)	{
		return photos.get(index);
	}
	/**
	 * ArrayList.add(index, element) shifts later entries right and throws
	 * IndexOutOfBoundsException unless 0 <= i <= size; with two photos, i may be 0, 1 or 2.
	 */
	public void addPhoto(int i, FacebookPhotoModel photo)	{
		photos.add(i, photo);
	}
	public void addPhoto(FacebookPhotoModel photo)	{
		photos.add(photo);
	}
	public ArrayList<FacebookPhotoModel> getPhotos() {
		return photos;
	}
	public FacebookInterestModel getInterest(int index)	{
		return interests.get(index);
	}
	public void addInterest(int i, FacebookInterestModel interest)	{
		interests.add(i, interest);
	}
	public void addInterest(FacebookInterestModel interest)	{
		interests.add(interest);
	}
	public ArrayList<FacebookInterestModel> getInterests() {
		return interests;
	}
	public FacebookFriendModel getFriend(int index)	{
		return friends.get(index);
	}
	public void addFriend(int i, FacebookFriendModel friend)	{
		friends.add(i, friend);
	}
	public void addFriend(FacebookFriendModel friend)	{
		friends.add(friend);
	}
	public ArrayList<FacebookFriendModel> getFriends() {
		return friends;
	}


	/**
	 * Stores the given list itself, not a copy; this setter fills the list that getPhotos returns.
	 */
	public void setPictures(ArrayList<FacebookPhotoModel> pictures) {
		this.photos = pictures;
	}

	public void setInterests(ArrayList<FacebookInterestModel> interests) {
		this.interests = interests;
	}

	public void setFriends(ArrayList<FacebookFriendModel> friends) {
		this.friends = friends;
	}
	
	public FacebookAlbumModel getAlbum(int index)	{
		return albums.get(index);
	}
	public void addAlbum(int i, FacebookAlbumModel album)	{
		albums.add(i, album);
	}
	/**
	 * This addFriend overload takes an album and appends it to the albums list; friends is left
	 * unchanged.
	 */
	public void addFriend(FacebookAlbumModel album)	{
		albums.add(album);
	}
	public ArrayList<FacebookAlbumModel> getAlbums() {
		return albums;
	}

	/**
	 * Replaces the albums list by reference, so the caller's list and this user share later
	 * changes.
	 */
	public void setAlbums(ArrayList<FacebookAlbumModel> albums) {
		this.albums = albums;
	}
	

}
