/*
 * Starts the who-liked-me request: each run() builds a new GetWhoLikedMeTask bound to this service
 * and hands it to FlashTask.flashExecute.
 */
package me.tangle.menu.profile.wholikedme;

import android.util.Log;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class GetWhoLikedMeService extends RESTService{

	private static final String TAG = GetWhoLikedMeService.class.getSimpleName();
	
	public GetWhoLikedMeService() {
		super();
	}

	@Override
	public void run() {
		Log.e(TAG, "run()");
		GetWhoLikedMeTask getWhoLikedMeTask = new GetWhoLikedMeTask(this);
		FlashTask.flashExecute(getWhoLikedMeTask);
	}
}
