/*
 * Runs picture synchronisation as a RESTService by handing itself to a new SyncPicturesTask and
 * starting it.
 */
package me.tangle.utility.sync;

import android.util.Log;

import me.tangle.api.RESTService;
import me.tangle.menu.profile.edit.pictures.add.AddPictureService;

public class SyncPicturesService extends RESTService{
	//Indent
	private static final 	String	TAG = 	AddPictureService.class.getSimpleName();
	//Locals
	public static final boolean SYNC_ERROR = false;
	public static final boolean SYNC_RESET = true;
	public static final String 	SYNC_FLAG = "sync_flag";
	
	
	
	public SyncPicturesService() {
		super();
		
		Log.v(TAG, "In the RESTService Constructor.");
	}

	/**
	 * Each call builds a fresh task instance and executes it.
	 */
	@Override
	public void run() {
		//Adding the pictures inside the server
		SyncPicturesTask task = new SyncPicturesTask(this);
		
		task.execute();
	}
}
