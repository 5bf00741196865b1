/*
 * Holds one friend's id, first and last name, gender and picture as strings, and exposes them as a
 * log string or as a JSON object keyed by the public constants. It implements Serializable with a
 * fixed serialVersionUID, so serialized copies stay readable while the class shape stays
 * compatible.
 */
package me.tangle.models.facebook;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendModel implements Serializable {

	private static final long 		serialVersionUID 		= -1584707723096621141L;

	private final static String				TAG					= FacebookFriendModel.class.getSimpleName();

	public static final String 				FRIEND_ID 			= "id";
	public static final String 				FIRST_NAME 			= "first_name";
	public static final String 				LAST_NAME 			= "last_name";
	public static final String 				SEX 				= "gender";
	public static final String 				PROFILE_PHOTO 		= "profile_photo";

	/**
	 * friendName and friendSurname are written under first_name and last_name; every field starts
	 * null.
	 */
	private String friendId = null, friendName = null, friendSurname = null, 
			friendSex = null, friendPicture = null;

	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String FriendId) {
		this.friendId = FriendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFriendSurname() {
		return friendSurname;
	}
	public void setFriendSurname(String friendSurname) {
		this.friendSurname = friendSurname;
	}

	public String getFriendSex() {
		return friendSex;
	}

	public void setFriendSex(String friendSex) {
		this.friendSex = friendSex;
	}

	public String getFriendPicture() {
		return friendPicture;
	}

	public void setFriendPicture(String friendPicture) {
		this.friendPicture = friendPicture;
	}
	@Override
	public String toString() 
	{
		// Gender is not printed; null fields show as "null", e.g. "[ id: 7, name: Ann, surname:
		// null, picture: null ]".
		String out = "";

		out += "[ ";

		out += "id: " + friendId + ", ";
		out += "name: " + friendName + ", ";
		out += "surname: " + friendSurname + ", ";
		out += "picture: " + friendPicture;

		out += " ]";

		return out;
	}

	public JSONObject toJSONObject()
	{
		// The sex field goes under "gender" and the picture under "profile_photo"; org.json's put
		// drops a key whose value is null, so unset fields are simply missing.
		JSONObject data = new JSONObject();

		try 
		{
			data.put(FacebookFriendModel.FRIEND_ID, 		this.getFriendId());
			data.put(FacebookFriendModel.FIRST_NAME, 		this.getFriendName());
			data.put(FacebookFriendModel.LAST_NAME, 		this.getFriendSurname());
			data.put(FacebookFriendModel.SEX, 				this.getFriendSex());
			data.put(FacebookFriendModel.PROFILE_PHOTO, 	this.getFriendPicture());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return data;
	}

}
