/*
 * Holds one picture's id, source URL, size, sequence and a selection flag, and renders them as a
 * log string or a JSON object. The numeric fields are primitive ints that default to 0, so they
 * always appear in the output, while the string fields may be null. The isChoosed flag appears in
 * neither toString nor toJSONObject.
 */
package me.tangle.models.facebook;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoModel implements Serializable {

	private static final long 		serialVersionUID 		= -4885883647936924528L;

	private final static String				TAG					= FacebookPhotoModel.class.getSimpleName();

	public static final String				FACEBOOK 			= "facebook";
	public static final String 				PICTURE_FACEBOOK_ID	= "id";
	public static final String 				SOURCE 				= "source";
	public static final String 				HEIGHT 				= "height";
	public static final String 				WIDTH 				= "width";
	public static final String 				SEQUENCE 			= "sequence";

	public static final String 				MAIN_PHOTO_PROVIDER = "main_photo_provider";
	public static final String 				MAIN_PHOTO_ID 		= "main_photo_id";
	public static final String 				MAIN_PHOTO_INDEX 	= "main_photo_index";

	private String pictureFacebookId = null, pictureSource = null;
	/**
	 * Zero doubles as "not set" for width, height and sequence, since 0 is their default.
	 */
	private int pictureHeight = 0, pictureWidth = 0, pictureSequence = 0;

	/**
	 * Selection state for the picture; it is part of the serialized form but not of the JSON or
	 * string output.
	 */
	private boolean isChoosed = false;
	
	public FacebookPhotoModel()
	{

	}
	
	public void setFacebookId(String pictureId) {
		this.pictureFacebookId = pictureId;
	}

	public String getFacebookId() {
		return pictureFacebookId;
	}
	
	public void setSource(String pictureSource) {
		this.pictureSource = pictureSource;
	}

	public String getSource() {
		return pictureSource;
	}
	
	public void setSequence(int pictureSequence) {
		this.pictureSequence = pictureSequence;
	}

	public int getSequence() {
		return pictureSequence;
	}
	
	public void setWidth(int pictureWidth) {
		this.pictureWidth = pictureWidth;
	}

	public int getWidth() {
		return pictureWidth;
	}
	
	public void setHeight(int pictureHeight) {
		this.pictureHeight = pictureHeight;
	}

	public int getHeight() {
		return pictureHeight;
	}

	
	public boolean isChoosed() {
		return isChoosed;
	}

	
	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

	@Override
	public String toString() 
	{
		// Order is id, width, height, source, sequence; a photo with only id "9" set gives "[ id:
		// 9, width: 0, height: 0, source: null, sequence: 0 ]".
		String out = "";

		out += "[ ";

		out += "id: " + pictureFacebookId + ", ";
		out += "width: " + pictureWidth + ", ";
		out += "height: " + pictureHeight + ", ";
		out += "source: " + pictureSource + ", ";
		out += "sequence: " + pictureSequence;

		out += " ]";

		return out;
	}


	public JSONObject toJSONObject() {
		// Integer fields go through put(String, int) and are always written, even when 0; id and
		// source are dropped by org.json when null.
		JSONObject data = new JSONObject();

		try {
			data.put(FacebookPhotoModel.PICTURE_FACEBOOK_ID, 		this.getFacebookId());
			data.put(FacebookPhotoModel.WIDTH, 						this.getWidth());
			data.put(FacebookPhotoModel.HEIGHT, 					this.getHeight());		
			data.put(FacebookPhotoModel.SOURCE, 					this.getSource());
			data.put(FacebookPhotoModel.SEQUENCE, 					this.getSequence());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

}
