/*
 * Holds one photo album's fields as strings and turns them into a log string or a JSON object.
 * Fields start null and are filled only through setters, and the values are stored exactly as
 * given. toJSONObject names each value by the public key constants, so those strings are the keys
 * that readers of the JSON must use.
 */
package me.tangle.models.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumModel {
	
	private static final String 			TAG 							= FacebookAlbumModel.class.getSimpleName();
	
	public static final String 				ALBUM_ID 						= "id";
	public static final String 				ALBUM_NAME 						= "name";
	public static final String 				ALBUM_COVER_PHOTO_ID 			= "cover_photo_id";
	public static final String 				ALBUM_COVER_PHOTO_SOURCE 		= "cover_photo_source";
	public static final String 				ALBUM_TYPE 						= "type";
	public static final String 				PICTURES_NUMBER 				= "count";
	public static final String				CREATE_TIME						= "created_time";
	public static final String UPDATE_TIME = "updated_time";
	
	/**
	 * Every field, including the picture count and both times, is a String and stays null until
	 * its setter runs.
	 */
	private String albumId = null, albumName = null, albumCoverPhotoId = null, albumCoverPhotoSource = null,									
			albumType = null, pictureNumber = null, createTime = null, updateTime = null;
	
	public void setId(String albumId) {
		this.albumId = albumId;
	}

	public String getId() {
		return albumId;
	}
	
	public void setName(String albumName) {
		this.albumName = albumName;
	}

	public String getName() {
		return albumName;
	}
	
	public void setCoverPhotoId(String coverPhotoId) {
		this.albumCoverPhotoId = coverPhotoId;
	}
	
	public String getCoverPhotoId() {
		return albumCoverPhotoId;
	}
	
	public void setAlbumCoverSource(String albumCoverPhotoSource) {
		this.albumCoverPhotoSource = albumCoverPhotoSource;
	}

	public String getAlbumCoverSource() {
		return albumCoverPhotoSource;
	}
	
	public void setType(String albumType) {
		this.albumType = albumType;
	}

	public String getType() {
		return albumType;
	}
	
	public void setPictureNumber(String pictureNumber) {
		this.pictureNumber = pictureNumber;
	}
	
	public String getPictureNumber() {
		return pictureNumber;
	}
	
	public String getCreated_time() {
		return createTime;
	}
	
	public void setCreated_time(String created_time) {
		this.createTime = created_time;
	}
	
	public String getUpdateTime() 
	{
		return updateTime;
	}
	
	public void setUpdateTime(String updateTime) 
	{
		this.updateTime = updateTime;
	}
	
	@Override
	public String toString() 
	{
		// Concatenation prints a null field as "null", so an album with only id "1" and name
		// "Trip" set gives "[ id: 1, name: Trip, coverId: null, type: null, pics_number: null ]";
		// cover source and the two times are not printed.
		String out = "";
		
		out += "[ ";
		
		out += "id: " + albumId + ", ";
		out += "name: " + albumName + ", ";
		out += "coverId: " + albumCoverPhotoId + ", ";
		out += "type: " + albumType + ", ";
		out += "pics_number: " + pictureNumber;
		
		out += " ]";
		
		return out;
	}
	
	
	public JSONObject toJSONObject()
	{
		// Writes five keys; cover source and the created and updated times are not written.
		// org.json's put removes a key whose value is null, so unset fields are absent rather than
		// stored as null.
		JSONObject data = new JSONObject();
		
		try 
		{
			data.put(FacebookAlbumModel.ALBUM_ID, 					this.getId());
			data.put(FacebookAlbumModel.ALBUM_NAME, 				this.getName());
			data.put(FacebookAlbumModel.ALBUM_COVER_PHOTO_ID, 		this.getCoverPhotoId());
			data.put(FacebookAlbumModel.ALBUM_TYPE, 				this.getType());
			data.put(FacebookAlbumModel.PICTURES_NUMBER, 			this.getPictureNumber());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return data;
	}

}
