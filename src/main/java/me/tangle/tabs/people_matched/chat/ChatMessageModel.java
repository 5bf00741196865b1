/*
 * Plain holder for one chat message: who sent it to whom, its text, when it was sent, received and
 * read, and status flags. GetChatMessagesTask fills one per entry loaded from the server,
 * SendChatMessageTask fills one per send attempt, and ChatHandler passes them on to the chat
 * screen's adapter.
 */
package me.tangle.tabs.people_matched.chat;

import android.graphics.Bitmap;

import java.math.BigInteger;
import java.util.Date;

public class ChatMessageModel {
	private static final String TAG = ChatMessageModel.class.getSimpleName();

	// PRIVATE FIELDS
	private BigInteger id = null;
	private BigInteger idSender = null;
	private BigInteger idRecipient = null;
	private String usernameSender = null;
	private String usernameRecipient = null;
	private String message;
	private String senderPictureSource = null;
	private Bitmap senderBitmap = null;
	/**
	 * Kept as text, not parsed into a Date like the two fields below. GetChatMessagesTask stores
	 * null here when the server sends an empty value.
	 */
	private String dateTimeSent = null;
	/**
	 * When the recipient received the chat message
	 */
	private Date dateTimeReceived = null;
	/**
	 * When the recipient read the chat message
	 */
	private Date dateTimeRead = null;
	/**
	 * Set true by GetChatMessagesTask for entries that carry a send time.
	 */
	private boolean isSent = false;
	private boolean isReceived = false;
	/**
	 * Written by both setIsRead and setRead and read by both getIsRead and isRead, so the two
	 * pairs always agree.
	 */
	private boolean isRead = false;
	private boolean isDirect = false;
	private boolean errorOccurred = false;

	// PUBLIC METHODS
	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}

	public BigInteger getIdSender() {
		return idSender;
	}

	public void setIdSender(BigInteger senderId) {
		this.idSender = senderId;
	}

	public BigInteger getIdRecipient() {
		return idRecipient;
	}

	public void setIdRecipient(BigInteger recipientId) {
		this.idRecipient = recipientId;
	}

	public String getUsernameSender() {
		return usernameSender;
	}

	public void setUsernameSender(String usernameSender) {
		this.usernameSender = usernameSender;
	}

	public String getUsernameRecipient() {
		return usernameRecipient;
	}

	public void setUsernameRecipient(String usernameRecipient) {
		this.usernameRecipient = usernameRecipient;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDateTimeSent() {
		return dateTimeSent;
	}

	public void setDateTimeSent(String dateTimeSent) {
		this.dateTimeSent = dateTimeSent;
	}

	public Date getDateTimeReceived() {
		return dateTimeReceived;
	}

	public void setDateTimeReceived(Date dateTimeReceived) {
		this.dateTimeReceived = dateTimeReceived;
	}

	public Date getDateTimeRead() {
		return dateTimeRead;
	}

	public void setDateTimeRead(Date dateTimeRead) {
		this.dateTimeRead = dateTimeRead;
	}

	public void setIsSent(boolean isSent) {
		this.isSent = isSent;
	}

	public boolean getIsSent() {
		return isSent;
	}

	public void setIsReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	public boolean getIsReceived() {
		return isReceived;
	}

	public void setIsRead(boolean isRead) {
		this.setRead(isRead);
	}

	public boolean getIsRead() {
		return isRead;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	public boolean getErrorOccurred() {
		return this.errorOccurred;
	}

	@Override
	public String toString() {
		String out = "";
		out += "[";
		out += "sender_id:" + this.idSender + ", ";
		out += "recipient_id: " + this.idRecipient + ", ";
		out += "sender_username:" + this.usernameSender + ", ";
		out += "recipient_username: " + this.usernameRecipient + ", ";
		out += "message: " + this.message + ", ";
		out += "]";
		return out;
	}

	public String getSenderPictureSource() {
		return senderPictureSource;
	}

	public void setSenderPictureSource(String senderPictureSource) {
		this.senderPictureSource = senderPictureSource;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
