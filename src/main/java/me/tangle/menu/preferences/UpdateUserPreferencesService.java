/*
 * Holds the preference JSON and the handler that should get the result, then starts an
 * UpdateUserPreferencesTask through FlashTask when run() is called. The task routes its reply by
 * checking getPreferencesHandler() for null: a non-null preferences handler takes priority,
 * otherwise the CardsHandler is used.
 */
package me.tangle.menu.preferences;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.tabs.cards.CardsHandler;

import org.json.JSONObject;

public class UpdateUserPreferencesService extends RESTService 
{
	private static final String TAG = UpdateUserPreferencesService.class.getSimpleName();
	
	private DiscoveryPreferencesHandler preferencesHandler = null;
	private CardsHandler cardsHandler = null;
	private JSONObject data = null;
	
	public UpdateUserPreferencesService (DiscoveryPreferencesHandler preferencesHandler, JSONObject data)
	{
		this.preferencesHandler = preferencesHandler;
		this.data = data;
	}
	
	/**
	 * Leaves preferencesHandler null, and that null is what makes the task reply to this
	 * CardsHandler.
	 */
	public UpdateUserPreferencesService (CardsHandler cardsHandler, JSONObject data)
    {
        this.cardsHandler = cardsHandler;
        this.data = data;
    }
	
	@Override
    public void run ()
    {
		UpdateUserPreferencesTask taskRequest = new UpdateUserPreferencesTask (this, data);
		// Each call builds a new task from the current data, so calling run() twice sends two
		// requests.
		FlashTask.flashExecute (taskRequest, new Void[0]);
    }
	
	
	public JSONObject getData ()
	{
		return (data);
	}
	
	public void setPreferencesHandler (DiscoveryPreferencesHandler preferencesHandler)
	   {
	       this.preferencesHandler = preferencesHandler;
	   }
	   
	public DiscoveryPreferencesHandler getPreferencesHandler ()
	   {
	       return (preferencesHandler);
	   }
	   
	   public void setCardsHandler (CardsHandler cardsHandler)
	   {
	       this.cardsHandler = cardsHandler;
	   }
	   
	   public CardsHandler getCardsHandler ()
	   {
	       return (cardsHandler);
	   }
	
}
