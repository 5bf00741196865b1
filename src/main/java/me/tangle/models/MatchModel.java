/*
 * Holds one match for display: the matched person as a PersonSeenModel, a picture reference, the
 * match time and a summary of the latest message. Every field starts as null or false and changes
 * only through the setters or the five-argument constructor. That constructor keeps just
 * personSeen and pictureProfile and logs a verbose line.
 */
package me.tangle.models;

import android.util.Log;

import java.math.BigInteger;
import java.util.Date;

public class MatchModel {
	/**
	 * Public string constants name the match time and last-message values; the class itself does
	 * not read them.
	 */
	public static final String MATCH_DATETIME = "match_datetime";
	public static final String LAST_MESSAGE = "last_message";
	public static final String LAST_MESSAGE_TIME = "last_message_time";
	
	private static final String TAG = MatchModel.class.getSimpleName();
	private PersonSeenModel personSeen = null;
	private String pictureProfile = null;
	private String lastMessage = null;
	private Date lastMessageTime = null;
	private boolean lastMessageSent = false;
	private Date matchTime = null;
	
	
	public MatchModel() {
		
	}
	
	public MatchModel(BigInteger userId, String firstName, Date birthday,
			String pictureProfile, PersonSeenModel personSeen) {
		super();
		this.personSeen = personSeen;
		this.pictureProfile = pictureProfile;
		Log.v(TAG, "Inside Match Constructor");
	}
	
	/**
	 * getPicture and setPicture work on pictureProfile, which is kept as a string and never loaded
	 * here.
	 */
	public String getPicture() {
		return pictureProfile;
	}
	public void setPicture(String pictureProfile) {
		this.pictureProfile = pictureProfile;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessageTime(Date lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}
	public Date getLastMessageTime() {
		return lastMessageTime;
	}
	public void setLastMessageSent(boolean lastMessageSent) {
		this.lastMessageSent = lastMessageSent;
	}
	
	public boolean isLastMessageSent() {
		return lastMessageSent;
	}
	
	public void setMatchTime(Date matchTime) {
		this.matchTime = matchTime;
	}
	
	public Date getMatchTime() {
		return matchTime;
	}
	
	public PersonSeenModel getPersonSeen() {
		return personSeen;
	}
	
	public void setPersonSeen(PersonSeenModel personSeen) {
		this.personSeen = personSeen;
	}
}
