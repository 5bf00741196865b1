/*
 * Holds a settings payload and the SettingsHandler that should hear the outcome, and on run
 * launches a ManageNotificationsTask through FlashTask.flashExecute. The task reads the handler
 * once, in its constructor, so the handler must be set before run.
 */
package me.tangle.menu.settings.notifications;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.menu.preferences.DiscoveryPreferencesHandler;
import me.tangle.menu.settings.SettingsHandler;

import org.json.JSONObject;

public class ManageNotificationsService extends RESTService{
	
	// TAG
	private static final String TAG = ManageNotificationsService.class.getName();
	
	// Private Fields
	private JSONObject data;
	private SettingsHandler settingsHandler = null;
	
	/**
	 * This constructor stores only the data, so setSettingsHandler must be called before run for
	 * results to reach a SettingsHandler.
	 */
	public ManageNotificationsService(DiscoveryPreferencesHandler handler, JSONObject data){
		this.data = data;
		
	}
	
	public ManageNotificationsService(SettingsHandler handler, JSONObject data){
		this.settingsHandler = handler;
		this.data = data;
	}
	
	@Override
	public void run() {
		
		ManageNotificationsTask task = new ManageNotificationsTask(this, data);
		FlashTask.flashExecute(task, new Void[0]);
	}
	
	public JSONObject getData(){
		return data;
	}
	

	public void setSettingsHandler(SettingsHandler handler){
		this.settingsHandler = handler;
	}
	
	public SettingsHandler getSettingsHandler(){
		return settingsHandler;
	}

}
