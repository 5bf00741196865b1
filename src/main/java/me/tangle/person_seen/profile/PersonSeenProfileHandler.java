/*
 * Receives the results of profile-related background requests as Message codes in msg.what.
 * Because it is built with Handler's no-argument constructor, messages run on the looper of the
 * thread that created it. Like and unlike successes update the stored like status, and a match
 * success deletes the person from the local people-seen table. NOTIFY passes the parsed profile to
 * the activity, and BLOCK_SENT shows a toast and sends a local broadcast. Failures show toasts.
 * The activity given to the constructor serves for toasts, notifyUI and the broadcast manager.
 */
package me.tangle.person_seen.profile;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.PeopleSeenDAO;
import me.tangle.models.PersonSeenModel;

public class PersonSeenProfileHandler extends Handler {	
	private static final String TAG = PersonSeenProfileHandler.class.getSimpleName();
	/**
	 * Values of msg.what. MATCH_NOT_SENT, UNMATCH_SENT and UNMATCH_NOT_SENT have no case in
	 * handleMessage, so they fall to default and are ignored.
	 */
	public static final int NETWORK_ERROR = 9;
	public static final int NOTIFY = 10;
	public static final int BLOCK_SENT = 11;
	public static final int BLOCK_NOT_SENT = 12;

	public static final int SERVER_ERROR = 0;
	
	public static final int LIKE_SENT = 1;
	public static final int LIKE_NOT_SENT = 2;	
	
	public static final int UNLIKE_SENT = 3;
	public static final int UNLIKE_NOT_SENT = 4;	
	
	public static final int MATCH_SENT = 5;	
	public static final int MATCH_NOT_SENT = 6;
	
	public static final int UNMATCH_SENT = 7;
	public static final int UNMATCH_NOT_SENT = 8;	
	
	/**
	 * Action of the local broadcast sent on BLOCK_SENT. Receivers must register for this same
	 * string.
	 */
	public static final String NOTIFY_BLOCK_DONE  = "block_person_done";
	
	/**
	 * Like-status values written to the database. They are separate from the message codes, even
	 * though LIKE and LIKE_SENT both equal 1.
	 */
	private static final int LIKE = 1;
	private static final int UNLIKE = 2;

	/**
	 * Both fields are reassigned on every database message and hold nothing that later messages
	 * need.
	 */
	private SQLiteDatabase database;

	private PeopleSeenDAO peopleSeenDAO;
	
	// Handled Object
	private PersonSeenProfileActivity activity = null;
	private AnalyticsEventsHandler analyticsEventsHandler;

	public PersonSeenProfileHandler(PersonSeenProfileActivity activity){
		this.setActivity(activity);
		
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	public void setActivity(PersonSeenProfileActivity activity){
		this.activity = activity;
	}
	
	public PersonSeenProfileActivity getActivity(){
		return this.activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {				
		case SERVER_ERROR:
			Log.i(TAG, "SERVER ERROR");
			Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			break;
		case LIKE_SENT:
			Log.i(TAG, "LIKE SENT");
			// msg.obj must be the person's BigInteger id here and in the other database cases, or
			// the cast throws.
			Log.i(TAG, "Person Id in Handler = " + (BigInteger)msg.obj);
			// Each database case opens, uses and closes the database within one message, so no
			// connection stays open between messages.
			database = DatabaseManager.getInstance().openDatabase();
			peopleSeenDAO = new PeopleSeenDAO(database, TangleApplication.getAppContext());
			peopleSeenDAO.updateLikeStatus((BigInteger)msg.obj, LIKE);
			DatabaseManager.getInstance().closeDatabase();
			break;
		case LIKE_NOT_SENT:
			Log.i(TAG, "LIKE NOT SENT");
			Toast.makeText(TangleApplication.getAppContext(), R.string.like_not_sent, Toast.LENGTH_LONG).show();
			break;
			
		case UNLIKE_SENT:
			Log.i(TAG, "UNLIKE SENT");
			database = DatabaseManager.getInstance().openDatabase();
			peopleSeenDAO = new PeopleSeenDAO(database, TangleApplication.getAppContext());
			peopleSeenDAO.updateLikeStatus((BigInteger)msg.obj, UNLIKE);
			DatabaseManager.getInstance().closeDatabase();
			break;
		case UNLIKE_NOT_SENT:
			Log.i(TAG, "UNLIKE NOT SENT");					
			Toast.makeText(TangleApplication.getAppContext(), R.string.pass_not_sent , Toast.LENGTH_LONG).show();
			break;
			
		case MATCH_SENT:
			Log.i(TAG, "MATCH SENT");					
			database = DatabaseManager.getInstance().openDatabase();
			peopleSeenDAO = new PeopleSeenDAO(database, TangleApplication.getAppContext());
			// A confirmed match removes the person from the local people-seen table entirely
			// instead of updating a status.
			peopleSeenDAO.deletePersonSeen((BigInteger)msg.obj);
			DatabaseManager.getInstance().closeDatabase();
			break;
		case NETWORK_ERROR:
			Log.i(TAG, "NETWORK ERROR");
			Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			break;
		case NOTIFY:
			Log.i(TAG, "NOTIFY UI");
			// arg1 is the source screen code and obj the model built by GetUserProfileTask.
			getActivity().notifyUI(msg.arg1, (PersonSeenModel)msg.obj);
			break;
		case BLOCK_SENT:
			Log.i(TAG, "BLOCK SENT");
			
			// For this code obj carries the blocked person's name, arg1 the list position and arg2
			// the source screen code.
			String peopleBlockedName = (String)msg.obj;
			int position = (int)msg.arg1;
			int fragment = (int)msg.arg2;
			Toast.makeText(TangleApplication.getAppContext(), peopleBlockedName + " has been bloked!", Toast.LENGTH_SHORT).show();
			
			Intent i = new Intent(NOTIFY_BLOCK_DONE);
			i.putExtra("position", position);
			i.putExtra("from_fragment", fragment);
			// LocalBroadcastManager delivers only to receivers inside this app, which can use
			// position and from_fragment to drop the entry.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
			break;
		case BLOCK_NOT_SENT:
			Log.i(TAG, "BLOCK NOT SENT");					
			Toast.makeText(TangleApplication.getAppContext(), R.string.block_not_sent , Toast.LENGTH_LONG).show();
			break;			
		default:
			break;
		}		
	}
}
