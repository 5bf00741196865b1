/*
 * Reacts to messages posted to the settings screen. A network-error code shows a short "no
 * connection" toast. A save code applies notification preferences from a JSONObject carried in
 * msg.obj. Each of the three preferences (proximity, match, chat) is applied only when its
 * "_changed" flag in app storage is true: the value is copied into the current user's settings and
 * stored under the same key, and then all three flags are reset to false. Callers must set those
 * flags and put the JSON in msg.obj before sending the save message.
 */
package me.tangle.menu.settings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsHandler extends Handler
{
	private static final String TAG = SettingsHandler.class.getSimpleName();
	/**
	 * Toasts use whichever activity is set when a message is handled; setActivity can point the
	 * handler at another instance.
	 */
	private SettingsActivity activity = null;
	
	private AnalyticsEventsHandler     analyticsEventsHandler;
	
	/**
	 * Values of msg.what; each code must be distinct within this handler.
	 */
	public static final int NETWORK_ERROR			   = 0;
	public static final int SAVE_NOTIFICATION_SETTINGS = 1;
	
	public SettingsHandler(SettingsActivity activity)
	{
		setActivity(activity);
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	public void setActivity(SettingsActivity activity)
	{
		this.activity = activity;
	}
	
	public SettingsActivity getActivity()
	{
		return this.activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) 
		{
			case NETWORK_ERROR:
			{
				// With no activity set, getActivity().getString throws NullPointerException, which
				// is caught and printed, so the toast is skipped instead of crashing.
				try{
					Toast.makeText(getActivity(),getActivity().getString(R.string.no_connection),Toast.LENGTH_SHORT).show();	
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
				break;
			}
			case SAVE_NOTIFICATION_SETTINGS:
			{
				Log.i(TAG, "Saving notifications settings!");
				
				// The storage context is set before any flag is read.
				AppStorage storage = TangleApplication.getStorage();
				storage.setContext(TangleApplication.getAppContext());
				// msg.obj must be a JSONObject; anything else throws ClassCastException here,
				// outside the try.
				JSONObject notificationsJSON = (JSONObject)msg.obj;
				
				try {
					
					// Only flagged keys are read from the JSON. For example, if only
					// match_push_changed is true, a JSON without "proximity" or "chat" still
					// saves.
					if(storage.getBoolean("walked_past_push_changed"))
					{
						boolean walkedPastValue = notificationsJSON.getBoolean("proximity");
						
						TangleApplication.getTangleUser().getSettings().setWalkedPastPush(walkedPastValue);
						storage.storeBoolean("proximity", walkedPastValue);
					}
					if(storage.getBoolean("match_push_changed"))
					{
						boolean matchValue = notificationsJSON.getBoolean("match");
						
						TangleApplication.getTangleUser().getSettings().setMatchPush(matchValue);
						storage.storeBoolean("match", matchValue);
					}
					if(storage.getBoolean("chat_push_changed"))
					{
						boolean massagesValue = notificationsJSON.getBoolean("chat");
						
						TangleApplication.getTangleUser().getSettings().setChatPush(massagesValue);
						storage.storeBoolean("chat", massagesValue);
					}
					
					// Clearing - Changed flags
					storage.storeBoolean("walked_past_push_changed", false);
					storage.storeBoolean("match_push_changed", false);
					storage.storeBoolean("chat_push_changed", false);
					
				} catch (JSONException e) {
					// A missing or non-boolean key breaks out early. The flags stay set and the
					// "saved" toast is skipped, but preferences applied before the failing key
					// remain stored.
					e.printStackTrace();
					break;
				}
				
				// These read back the stored values, not the JSON.
				Log.i(TAG, "WALKING PAST VALUE = " + TangleApplication.getStorage().getBoolean("proximity"));
				Log.i(TAG, "MATCH CHANGED VALUE = " + TangleApplication.getStorage().getBoolean("match"));
				Log.i(TAG, "MASSAGES CHANGED VALUE = " + TangleApplication.getStorage().getBoolean("chat"));
				
				Toast.makeText(getActivity(),getActivity().getString(R.string.saved),Toast.LENGTH_SHORT).show();	
				
				break;
			}
		}
	}
}
