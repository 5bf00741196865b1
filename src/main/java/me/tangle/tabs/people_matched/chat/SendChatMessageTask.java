/*
 * Posts one message to the server and reports the outcome through ChatHandler. onPreExecute uses
 * the service's order id to choose between a chat message and a direct message, fills the JSON
 * body and builds the URL; doInBackground POSTs it; onPostExecute turns the reply into handler
 * codes. Chat messages end in MSG_SENT, MSG_NOT_SENT or ERROR_OCCURRED, and direct messages in
 * SHOW_DIALOG_SENT or SHOW_DIALOG_ERROR. Every failure also posts DIRECT_MESSAGE_SERVER_ERROR to
 * analytics.
 */
package me.tangle.tabs.people_matched.chat;

import android.util.Log;

import java.math.BigInteger;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatMessageTask extends
		FlashTask<Void, Void, JSONObject> {

	private static final String TAG = SendChatMessageTask.class
			.getSimpleName();

	private static final String ORDER_ID = "order_id";
	private static final String MESSAGE = "message";
	private static final String DATE_TIME = "datetime";

	private String facebookToken = null;
	/**
	 * Set only in onPreExecute, so onPostExecute relies on that having run first.
	 */
	private boolean isDirectMessage = false;
	private ChatHandler handler;
	private BigInteger recipientId;
	private String dateTime;
	private String url;
	private JSONObject jsonToSend;
	private RESTClient restClient;
	/**
	 * Created empty for each task and filled only in onPostExecute, then handed to the handler.
	 */
	private ChatMessageModel message;
	private SendChatMessageService service;

	private AnalyticsEventsHandler analyticsEventsHandler;

	private String messageText;

	public SendChatMessageTask(SendChatMessageService service, String message,
			BigInteger recipientId, String dateTime) {
		this.service = service;
		this.handler = service.getActivityHandler();
		this.message = new ChatMessageModel();
		this.messageText = message;
		this.recipientId = recipientId;
		this.dateTime = dateTime;
		jsonToSend = new JSONObject();
		restClient = new RESTClient();
		analyticsEventsHandler = new AnalyticsEventsHandler();

	}

	@Override
	protected void onPreExecute() {
		if (service.getOrderId() != null) {
			isDirectMessage = true;
			// Posted before the request so that ChatHandler creates the dialog manager the later
			// SHOW_DIALOG_SENT or SHOW_DIALOG_ERROR uses.
			HandlerUtility.sendMessage(handler,
					ChatHandler.SHOW_DIALOG_SENDING);
		}

		facebookToken = TangleApplication.getStorage().getString(
				"access_token");

		try {
			// Unlike GetChatMessagesTask, the token travels in the POST body, and the URL built
			// below has no query part.
			jsonToSend.put("access_token", facebookToken);
			jsonToSend.put(MESSAGE, messageText);
			jsonToSend.put(DATE_TIME, dateTime);
			jsonToSend.put("device_id", TangleApplication
							.getStorage().getString("device_id"));
			Log.v(TAG, "DEVICE ID = " + TangleApplication.getTangleUser().getDevice().getDeviceId());
			
			if (isDirectMessage == true) {
				jsonToSend.put(ORDER_ID, service.getOrderId());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		url = service.getUrl()
				+ TangleApplication.getTangleUser().getUserId()
				+ RESTApiConstant.CHAT_MESSAGES + recipientId;

		Log.i(TAG, "URL = " + url);

	}

	@Override
	protected JSONObject doInBackground(Void... objects) {

		Log.d(TAG, "doInBackground()");
		return restClient.requestHandler(url, "POST", jsonToSend);

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null result means no response body. The model carries the send time, the key the
		// chat screen finds the entry by. Direct messages get SHOW_DIALOG_ERROR, chat messages
		// ERROR_OCCURRED.
		if (result == null) {
			// Only isSent and the send time are set on this path; sender, recipient and text stay
			// null in the model.
			message.setIsSent(false);
			message.setDateTimeSent(dateTime);
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_SERVER_ERROR);
			Log.i(TAG, "onPostExecute result == NULL");

			if (isDirectMessage == true) {
				HandlerUtility.sendMessage(handler, ChatHandler.SHOW_DIALOG_ERROR, SendChatMessageService.class.getSimpleName());
			} else {
			HandlerUtility.sendMessage(handler, ChatHandler.ERROR_OCCURRED, message);
			}

		} else {

			try {

				Log.i(TAG, "onPostExecute, result not NULL");
				// The model is filled before the status is checked, so success and failure both
				// carry sender, recipient, text and time.
				message.setIdSender(TangleApplication.getTangleUser()
						.getUserId());
				message.setIdRecipient(recipientId);
				message.setMessage(messageText);
				message.setDateTimeSent(dateTime);

				if (result.getString("status").compareToIgnoreCase(
						"success") == 0) {

					Log.d(TAG, "MESSAGE SENT!");
					
					if (isDirectMessage == true) {
						HandlerUtility.sendMessage(handler,
								ChatHandler.SHOW_DIALOG_SENT);
					} else {
						HandlerUtility.sendMessage(handler,
								ChatHandler.MSG_SENT, message);
					}

				} else {
					
					Log.i(TAG, "onPostExecute, msg not sent");

					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_SERVER_ERROR);

					if (isDirectMessage == true) {
						HandlerUtility.sendMessage(handler, ChatHandler.SHOW_DIALOG_ERROR, SendChatMessageService.class.getSimpleName());
					} else {
						HandlerUtility.sendMessage(handler, ChatHandler.MSG_NOT_SENT, message);
					}
						
				}

			} catch (JSONException e) {

				e.printStackTrace();
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_SERVER_ERROR);
				Log.i(TAG, "onPostExecute, json exeption, msg not sent");

				if (isDirectMessage == true) {
					HandlerUtility.sendMessage(handler, ChatHandler.SHOW_DIALOG_ERROR, SendChatMessageService.class.getSimpleName());
				} else {
					HandlerUtility.sendMessage(handler,
							ChatHandler.MSG_NOT_SENT, message);
				}
			}
			// Runs after every outcome of a non-null reply on the chat path, while the null-reply
			// branch above posts no NOTIFY_CHANGE.
			if (isDirectMessage == false) {
				HandlerUtility.sendMessage(handler, ChatHandler.NOTIFY_CHANGE);
			}
		}
	}
}
