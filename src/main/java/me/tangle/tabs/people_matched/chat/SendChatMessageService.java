/*
 * Carries one outgoing message, its recipient, its send time and, optionally, an order id to a new
 * SendChatMessageTask, which run creates and starts through FlashTask.
 */
package me.tangle.tabs.people_matched.chat;

import android.util.Log;

import java.math.BigInteger;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class SendChatMessageService extends RESTService {
	private static final String TAG = SendChatMessageService.class
			.getSimpleName();
	private ChatHandler activityHandler = null;
	private BigInteger recipientId;
	private String dateTime;
	private String message;
	/**
	 * A non-null value makes the task treat the send as a direct message: it posts dialog codes
	 * instead of chat-list codes and adds order_id to the request body.
	 */
	private String orderId = null;

	public SendChatMessageService(ChatHandler handler, BigInteger recipientId,
			String message, String dateTime) {
		// The task reads the handler through getActivityHandler when it is constructed, so it must
		// be set before run.
		this.setHandler(handler);
		this.recipientId = recipientId;
		this.dateTime = dateTime;
		this.message = message;
	}

	public SendChatMessageService(ChatHandler handler, BigInteger recipientId,
			String message, String dateTime, String orderId) {
		this.setHandler(handler);
		this.setOrderId(orderId);
		this.recipientId = recipientId;
		this.dateTime = dateTime;
		this.message = message;
	}

	@Override
	public void run() {
		Log.i(TAG, "Inside run ServerService");

		SendChatMessageTask task = new SendChatMessageTask(this, message,
				recipientId, dateTime);
		FlashTask.flashExecute(task);

	}

	public void setHandler(ChatHandler activityHandler) {
		this.activityHandler = activityHandler;
	}

	public ChatHandler getActivityHandler() {
		return activityHandler;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
