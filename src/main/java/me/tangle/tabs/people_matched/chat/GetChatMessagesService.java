/*
 * Holds the ChatHandler and the recipient id for one conversation load; run hands both to a new
 * GetChatMessagesTask and starts it through FlashTask.
 */
package me.tangle.tabs.people_matched.chat;

import android.util.Log;

import java.math.BigInteger;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class GetChatMessagesService extends RESTService {
	private static final String TAG = GetChatMessagesService.class
			.getSimpleName();

	private ChatHandler activityHandler;
	private BigInteger recipientId;

	public GetChatMessagesService(ChatHandler activityHandler,
			BigInteger recipientId) {
		// The task reads the handler back through getActivityHandler in its own constructor, so it
		// must be set before run.
		this.setHandler(activityHandler);
		this.recipientId = recipientId;
	}

	@Override
	public void run() {
		Log.i(TAG, "Inside Run of GetChatMessagesService");
		GetChatMessagesTask task = new GetChatMessagesTask(this, recipientId);
		FlashTask.flashExecute(task);
	}

	public void setHandler(ChatHandler activityHandler) {
		this.activityHandler = activityHandler;
	}

	public ChatHandler getActivityHandler() {
		return activityHandler;
	}

}
