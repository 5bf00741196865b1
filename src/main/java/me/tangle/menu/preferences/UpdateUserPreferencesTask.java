/*
 * POSTs preference JSON, with the stored access token added, to the service URL followed by the
 * user id, and hands the outcome to one of two handlers. The constructor chooses the target
 * handler. onPreExecute then adds the token and builds the URL on the UI thread, doInBackground
 * makes the request, and onPostExecute turns the reply into a handler message.
 */
package me.tangle.menu.preferences;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.TangleUserModel;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserPreferencesTask extends FlashTask<Void, Void, JSONObject> 
{
	private static final String TAG = UpdateUserPreferencesTask.class.getSimpleName();
	
	private volatile boolean running = true;
	private UpdateUserPreferencesService service = null;
    private DiscoveryPreferencesHandler prefrencesHandler = null;
    private CardsHandler cardsHandler = null;
	private TangleUserModel user = null; 
	private JSONObject jsonToSend = null;
	private String facebookToken = null;
	private boolean isCardsHandler = false;
	private RESTClient restClient = null;
	
	private String url = null;

	public UpdateUserPreferencesTask (UpdateUserPreferencesService service, JSONObject data)
    {
        this.service = service;
        
        jsonToSend = new JSONObject ();
        // This is the same object the service holds, not a copy, so adding the access token later
        // also changes the service's data.
        jsonToSend = data;
        
        // The preferences handler wins whenever it is set. If neither handler is set,
        // isCardsHandler becomes true with a null cardsHandler.
        if (service.getPreferencesHandler() == null)
        {
                isCardsHandler = true;
                cardsHandler = service.getCardsHandler();
        }
        else
        {
                prefrencesHandler = service.getPreferencesHandler();
        }
        
        restClient = new RESTClient ();
    }

	
	/*
	 *  This runs on the UI thread before doInBackground method.
	 *  Any work needed on the UI must be done here.
	 */
	
	@Override
	protected void onPreExecute() 
	{
		
		Log.i (TAG, "onPreExecute");
		
		facebookToken = TangleApplication.getStorage ().getString ("access_token");
		Log.i (TAG, "Facebook Token loaded");
		
		try 
		{
			// If this fails, the error is only printed and the request still goes out without the
			// token.
			jsonToSend.put ("access_token", facebookToken);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Build url address
        url = service.getUrl() + TangleApplication.getTangleUser ().getUserId ();
        
        // The user id is appended to the base URL with no separator added.
        Log.i (TAG, "URL = " + url);

	}

	/*
	 *  This method will carry out the background request to the server.
	 */
	
	@Override
	protected JSONObject doInBackground(Void... params) 
	{
		Log.i (TAG, "doInBackground");
		
	    // Runs off the UI thread. A null result is treated as an error in onPostExecute.
	    return (restClient.requestHandler(url, "POST", jsonToSend));
	}
	
	// This method will deal with the "result" of the background request.
	
	@Override
	protected void onPostExecute(JSONObject result) 
	{
		super.onPostExecute(result);
		
		Log.e (TAG, "Insiede onPostExecute");
		
		// Check result for success or failure...
		
		if (result == null) 
		{
		    if (isCardsHandler)
		    {
		        // Cards error
		        HandlerUtility.sendMessage(cardsHandler, CardsHandler.ERROR_OCCURRED);
             }
		    else
		    {
		        // Send error to handler
	            HandlerUtility.sendMessage(prefrencesHandler, DiscoveryPreferencesHandler.ERROR_OCCURRED);
		    }
		}
		else
		{
			try 
			{
				// The status match ignores case, so "SUCCESS" also counts. A reply with no
				// "status" key throws and takes the catch path, which reports an error.
				if (result.getString ("status").compareToIgnoreCase("success") == 0)
				{
				    if (isCardsHandler)
	                {
				        // For cards, the discoverable flag decides between refreshing the
				        // discovery state and saving the distance. It is cleared here, so the next
				        // success goes to SAVE_DISTANCE unless the flag is set again. On the
				        // preferences path the flag is left for DiscoveryPreferencesHandler to
				        // clear.
				        if (TangleApplication.getStorage ().getBoolean ("discoverable_changed")) 
				        {
				            TangleApplication.getStorage ().storeBoolean ("discoverable_changed", false);
				            // Discoverable changed, send message to refresh cards!
	                        HandlerUtility.sendMessage(cardsHandler, CardsHandler.SAVE_DISCOVERY, jsonToSend);
				        }
	                    else
	                        HandlerUtility.sendMessage(cardsHandler, CardsHandler.SAVE_DISTANCE, jsonToSend);
	                }
				    else
				    {
				        HandlerUtility.sendMessage(prefrencesHandler, DiscoveryPreferencesHandler.SAVE_PREFERENCES, jsonToSend);
				    }
				    
				    
					
				}
				else if (result.getString ("status").compareToIgnoreCase("not_online") == 0)
				{
				    Log.i (TAG, "No Internet Connection!");
				    // This case only shows a toast; neither handler gets a message.
				    Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else
				{
				    if (isCardsHandler)
                    {
                        // Cards error
                        HandlerUtility.sendMessage(cardsHandler, CardsHandler.ERROR_OCCURRED);
                    }
                    else
                    {
                        // Send error to handler
                        HandlerUtility.sendMessage(prefrencesHandler, DiscoveryPreferencesHandler.ERROR_OCCURRED);
                    }
				}
			}
			catch (JSONException ex) 
			{
				// An unreadable reply is reported the same way as a null result.
				ex.printStackTrace();
				
				if (isCardsHandler)
                {
                    // Cards error
                    HandlerUtility.sendMessage(cardsHandler, CardsHandler.ERROR_OCCURRED);
                }
                else
                {
                    // Send error to handler
                    HandlerUtility.sendMessage(prefrencesHandler, DiscoveryPreferencesHandler.ERROR_OCCURRED);
                }
			}
		}
	}
	
	/* Task was cancelled. */
	
	@Override
	protected void onCancelled()
	{
		running = false;
	}

}
