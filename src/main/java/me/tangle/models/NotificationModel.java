/*
 * Carries the fields of one notification: its type, the person's id and name, a photo source, an
 * optional message and an optional decoded Bitmap. Both constructors fill the string fields
 * through the setters and then log them. The four-argument constructor leaves message null, and
 * neither constructor sets image, which stays null until setImage is called.
 */
package me.tangle.models;

import android.graphics.Bitmap;
import android.util.Log;

public class NotificationModel {

	private String type;
	private String userId;
	private String personName;
	private Bitmap image;
	private String photoSource;	
	private String message;
	private static final String TAG = NotificationModel.class.getSimpleName();
	
	/**
	 * Constructor with argument initialization
	 */
	public NotificationModel(String type, String id, String name, String photo, String message){
		this.setType(type);
		this.setUserId(id);
		this.setPersonName(name);
		this.setPhotoSource(photo);		
		this.setMessage(message);
		
		// Runs last, so the log shows the values just stored.
		this.printNotificationCreated();
	}
	
	
	/**
	 * Constructor with argument initialization
	 */
	public NotificationModel(String type, String id, String name, String photo){
		this.setType(type);
		this.setUserId(id);
		this.setPersonName(name);
		this.setPhotoSource(photo);		
		
		this.printNotificationCreated();
	}
	

	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getPersonName() {
		return personName;
	}
	
	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getPhotoSource() {
		return photoSource;
	}

	public void setPhotoSource(String photoSource) {
		this.photoSource = photoSource;
	}

	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Print notification created.
	 */
	private void printNotificationCreated(){
		// Logs type, id, name and photo source at info level; message and image are not logged, so
		// a null message never appears here.
		Log.i(TAG, "PushType = " + this.getType());
		Log.i(TAG, "Person ID = " + this.getUserId());
		Log.i(TAG, "Person Name = " + this.getPersonName());
		Log.i(TAG, "Photo source = " + this.getPhotoSource());
	}
}
