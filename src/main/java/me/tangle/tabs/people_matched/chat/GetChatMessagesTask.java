/*
 * Downloads one conversation and rebuilds the chat list through ChatHandler messages. onPreExecute
 * builds the request URL that doInBackground needs, so the two must run in that order.
 * doInBackground sends a GET with an empty JSON body, and onPostExecute parses the reply. Each
 * JSON entry becomes its own ChatMessageModel and is posted separately.
 */
package me.tangle.tabs.people_matched.chat;

import android.util.Log;

import java.math.BigInteger;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the conversation and posts to ChatHandler in this order: CLEAR once, ADD_MSG for each
 * message, then NOTIFY_CHANGE. Status "not_online" gives IS_NOT_ONLINE, any other non-success
 * gives NO_MESSAGES, and a null result (no connection to the server) gives IS_NOT_ONLINE too.
 */
public class GetChatMessagesTask extends
		FlashTask<Void, Void, JSONObject> {
	private static final String TAG = GetChatMessagesTask.class
			.getSimpleName();

	private static final String CHAT_MESSAGES = "chat_messages";
	private static final String RECIPIENT_ID = "recipient";
	private static final String MESSAGE = "message";
	private static final String DATE_TIME = "datetime";
	private static final String SENDER_ID = "sender";
	private static final String READ = "read";
	public static final String PAGING = "paging";
	public static final String PAGING_MSG = "paging_messages";
	private static final String PREVIOUS = "previous";

	/**
	 * Read from storage again on every execution and sent only as a URL query parameter.
	 */
	private String facebookToken = null;
	private ChatHandler handler;
	private BigInteger recipientId;
	private RESTClient restClient;
	private JSONObject jsonToSend;
	private JSONObject jsonData;
	private JSONObject jsonPaging;

	private String url;
	private GetChatMessagesService service;

	public GetChatMessagesTask(GetChatMessagesService service,
			BigInteger recipientId) {
		this.service = service;
		this.handler = service.getActivityHandler();
		this.recipientId = recipientId;
		jsonToSend = new JSONObject();
		restClient = new RESTClient();
	}

	@Override
	protected void onPreExecute() {

		facebookToken = TangleApplication.getStorage().getString(
				"access_token");

		// Example: with user id 42 and recipient 7 this is getUrl() + "42" + CHAT_MESSAGES +
		// "7?access_token=" + the stored token.
		url = service.getUrl()
				+ TangleApplication.getTangleUser().getUserId()
				+ RESTApiConstant.CHAT_MESSAGES + recipientId + "?"
				+ "access_token" + "=" + facebookToken;

		// Log the URL without the token query
		Log.i(TAG, "URL = " + url.substring(0, url.indexOf("?")));

	}

	@Override
	protected JSONObject doInBackground(Void... objects) {

		return restClient.requestHandler(url, "GET", jsonToSend);
	}

	@Override
	protected void onPostExecute(JSONObject result) {

		if (result != null) {

			Log.d(TAG, result.toString());

			try {

				// A reply without "status" throws JSONException, lands in the catch and still ends
				// with NOTIFY_CHANGE.
				if (result.getString("status").compareToIgnoreCase(
						"success") != 0) {
					if (result.getString("status")
							.compareToIgnoreCase("not_online") == 0) {
						HandlerUtility.sendMessage(handler,
								ChatHandler.IS_NOT_ONLINE);
						return;
					}
					HandlerUtility.sendMessage(handler,
							ChatHandler.NO_MESSAGES);
					return;
				}

				jsonData = (JSONObject) result.get("data");

				// Get all messages:
				JSONArray jsArrayMessages = jsonData
						.getJSONArray(CHAT_MESSAGES);

				// If server answer is list and contains at least one element
				if (jsArrayMessages.length() > 0) {
					// Only a non-empty list clears the adapter, so an empty reply keeps whatever
					// the list already shows.
					HandlerUtility.sendMessage(handler, ChatHandler.CLEAR);
					for (int i = 0; i < jsArrayMessages.length(); i++) {

						BigInteger senderId = new BigInteger(
								jsArrayMessages.getJSONObject(i).getString(
										SENDER_ID));
						// This local shadows the field, so each model takes the entry's own
						// recipient rather than the one the URL was built from.
						BigInteger recipientId = new BigInteger(
								jsArrayMessages.getJSONObject(i).getString(
										RECIPIENT_ID));
						String messageText = jsArrayMessages.getJSONObject(i)
								.getString(MESSAGE);
						String dateTimeSent = jsArrayMessages.getJSONObject(i)
								.getString(DATE_TIME);

						// A missing or non-boolean "read" throws here and ends the loop; messages
						// already posted stay in the list.
						boolean isRead = jsArrayMessages.getJSONObject(i).getBoolean(READ);

						ChatMessageModel message = new ChatMessageModel();

						message.setIdSender(senderId);
						message.setIdRecipient(recipientId);
						message.setMessage(messageText);
						message.setIsRead(isRead);
						message.setDateTimeSent(dateTimeSent);
						// getString throws rather than returning null for a missing key, so the
						// null test does not catch that case. The else branch overwrites the value
						// set just above.
						if (dateTimeSent != null && !dateTimeSent.isEmpty()){
							message.setDateTimeSent(dateTimeSent);
							message.setIsSent(true);
						} else {
							message.setDateTimeSent(null);
							// No send time: the message is marked as not sent
							message.setIsSent(false);
						}

						HandlerUtility.sendMessage(handler, ChatHandler.ADD_MSG, message);
				
					}
				} else {
					HandlerUtility.sendMessage(handler,
							ChatHandler.NO_MESSAGES);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Reached after a parsed list, an empty list or a JSON failure, but not after the
			// non-success returns above.
			HandlerUtility.sendMessage(handler, ChatHandler.NOTIFY_CHANGE);
			
		} else {
			// Problem with network connection:
			HandlerUtility.sendMessage(handler, ChatHandler.IS_NOT_ONLINE);
		}
	}

}
