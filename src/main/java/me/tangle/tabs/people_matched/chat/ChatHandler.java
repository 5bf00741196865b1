/*
 * Routes integer-coded messages from the chat and direct-message tasks to the screen that owns
 * this handler. Chat codes update the ChatActivity's adapter and feedback views. Dialog codes 11
 * to 14 drive one DirectMessageSendDialogManager, which only SHOW_DIALOG_SENDING creates, so that
 * code must arrive before the other three. Each instance is built for one of the two screens, and
 * the other screen reference stays null.
 */
package me.tangle.tabs.people_matched.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.tabs.people_liked.direct_message.send.DirectMessageSendDialogManager;
import me.tangle.tabs.people_liked.direct_message.send.SendDirectMessageActivity;
import me.tangle.utility.HandlerUtility;

public class ChatHandler extends Handler {
	// PRIVATE FIELDS
	private static final String TAG = "ChatHandler";

	private ChatActivity chatActivity = null;
	private SendDirectMessageActivity directMessageSendActivity = null;

	private DirectMessageSendDialogManager sendDialog;
	private ChatMessageModel chatMsg;
	/**
	 * Counts SHOW_DIALOG_ERROR messages over the handler's whole life; it only ever grows.
	 */
	private int errorCounter = 0;

	private AnalyticsEventsHandler analyticsEventsHandler;

	// PUBLIC FIELDS
	public static final int ADD_MSG = 0;
	public static final int MSG_SENDING = 1;
	public static final int MSG_SENT = 2;
	public static final int MSG_SEEN = 3;
	public static final int MSG_NOT_SENT = 4;
	public static final int SEND_AGAIN = 5;
	public static final int DELETE_MSG = 6;
	public static final int NO_MESSAGES = 7;

	public static final int NOTIFY_CHANGE = 8;
	public static final int CLEAR = 10;
	public static final int IS_NOT_ONLINE = 91;

	//Network errors
	public static final int ERROR_OCCURRED = 9;
	
	// SENDING ONE DIRECT MESSAGE
	public static final int SHOW_DIALOG_SENDING = 11;
	public static final int SHOW_DIALOG_SENT = 12;
	public static final int SHOW_DIALOG_ERROR = 13;
	
	public static final int DISMISS_DIALOG = 14;

	public static final int MSG_RECEIVED = 15; 


	// CONSTRUCTOR
	public ChatHandler(SendDirectMessageActivity directMessageSendActivity){
		setDirectMessageSendActivity(directMessageSendActivity);
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	/**
	 * directMessageSendActivity stays null, so the dialog codes belong to handlers built with the
	 * other constructor.
	 */
	public ChatHandler(ChatActivity chatActivity) {
		setChatActivity(chatActivity);
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}

	// PUBLIC METHODS
	public void setChatActivity(ChatActivity activity) {
		this.chatActivity = activity;
	}
	public ChatActivity getChatActivity() {
		return this.chatActivity;
	}
	public void setDirectMessageSendActivity(SendDirectMessageActivity directMessageSendActivity){
		this.directMessageSendActivity = directMessageSendActivity;
	}
	public SendDirectMessageActivity getDirectMessageSendActivity(){
		return this.directMessageSendActivity;
	}

	// OVERRIDDEN METHODS
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case ADD_MSG:
			// Index 0 puts each loaded message ahead of those already in the adapter, while
			// MSG_SENDING and MSG_RECEIVED append with add.
			getChatActivity().getAdapter().insert((ChatMessageModel) msg.obj, 0);
			getChatActivity().hideMatchTimeFeedback();
			break;
		case MSG_SENDING:
			getChatActivity().getAdapter().add((ChatMessageModel) msg.obj);
			getChatActivity().hideMatchTimeFeedback();
			break;
		case MSG_SENT:
			// msgSent receives the model SendChatMessageTask filled; the sent-message analytics
			// counter is bumped here, not in the task.
			getChatActivity().msgSent((ChatMessageModel) msg.obj);
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CHAT_MESSAGE_SENT_COUNTER);
			break;
		case MSG_NOT_SENT:
			getChatActivity().msgNotSent((ChatMessageModel) msg.obj);
			chatMsg = (ChatMessageModel)msg.obj;
			break;
		case CLEAR:
			Log.i(TAG, "CLEAR");
			getChatActivity().getAdapter().clear();
			break;
		case NO_MESSAGES:
			getChatActivity().showMatchTimeFeedback();
			break;
		case NOTIFY_CHANGE:
			Log.i(TAG, "NOTIFY_CHANGE");
			getChatActivity().getAdapter().notifyDataSetChanged();
			break;
		case ERROR_OCCURRED:
			Log.i(TAG, "NETWORK ERROR");
			// Same screen call as MSG_NOT_SENT, but used when the send got no response body, so
			// the model carries only its send time.
			getChatActivity().msgNotSent((ChatMessageModel) msg.obj);
			break;
		case IS_NOT_ONLINE:
			Log.i(TAG, "IS NOT ONLINE");
			getChatActivity().showNoConnectionFeedback();
			getChatActivity().showMatchTimeFeedback();
			break;
		case SHOW_DIALOG_SENDING:
			Log.v(TAG, "Dialog show");
			// Each time, a fresh manager replaces any earlier one and gets this handler along with
			// the direct-message activity.
			sendDialog = new DirectMessageSendDialogManager(getDirectMessageSendActivity(), this);
			sendDialog.showDialog();
			break;
		case SHOW_DIALOG_SENT:
			Log.v(TAG, "Dialog show");
			sendDialog.showDialogSent();
			break;
		case SHOW_DIALOG_ERROR:
			Log.e(TAG, "Error!");
			errorCounter ++;
			Log.e(TAG, "Error Counter = " + errorCounter);
			// Worked case: errors one and two offer a retry only when msg.obj, which must be a
			// String, equals the simple name of SendChatMessageService with case ignored. The
			// third and every later error posts DISMISS_DIALOG to this same handler instead.
			if (errorCounter < 3){
				if (((String) msg.obj).equalsIgnoreCase(SendChatMessageService.class.getSimpleName())){
					sendDialog.showDialogTryAgain(SendChatMessageService.class.getSimpleName());
				}
			} else {
				HandlerUtility.sendMessage(this, ChatHandler.DISMISS_DIALOG, ChatHandler.class.getSimpleName());
			}
			break;
		case DISMISS_DIALOG:
			Log.v(TAG, "Dialog dismiss");
			sendDialog.dismissDialog();
			break;
			case MSG_RECEIVED:
				getChatActivity().getAdapter().add((ChatMessageModel) msg.obj);
				getChatActivity().hideMatchTimeFeedback();
				break;
			default:
				break;
		}
	}

}
