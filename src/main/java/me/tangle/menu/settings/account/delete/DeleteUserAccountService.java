/*
 * Starts account deletion. It holds the DeleteUserAccountHandler that outcome messages go to, and
 * run() builds a DeleteUserAccountTask with this service and hands it to FlashTask.flashExecute.
 * The task takes its base URL and handler from here.
 */
package me.tangle.menu.settings.account.delete;

import android.util.Log;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class DeleteUserAccountService extends RESTService
{
	private static final String TAG = DeleteUserAccountService.class.getSimpleName();
	
	private DeleteUserAccountHandler handler = null;
	
	public DeleteUserAccountService(DeleteUserAccountHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
    public void run()
    {
   		Log.v(TAG, "run");
   		DeleteUserAccountTask task = new DeleteUserAccountTask(this);
        FlashTask.flashExecute(task);
    }
    
    /**
     * Must be set before run, because the task copies the handler once when it is built.
     */
    public void setActivityHandler(DeleteUserAccountHandler handler)
    {
    	this.handler = handler;
    }
    
    public DeleteUserAccountHandler getActivityHandler()
    {
    	return this.handler;
    }
}
