/*
 * Posts a like for one person to the REST API and turns the reply into handler messages, a toast
 * and an analytics event. onPreExecute builds the JSON body and the URL that doInBackground posts
 * through RESTClient. onPostExecute then reads the reply's "status" field. Only a service in cards
 * mode (not a direct message and not handlerType) receives LIKE_SENT, and that message carries the
 * liked PersonSeenModel. Failures post LIKE_NOT_SENT to the same handler, while a "not_online"
 * status also shows a no-connection toast in every mode.
 */
package me.tangle.person_seen;

import android.util.Log;
import android.widget.Toast;

import java.util.Date;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLikeTask extends FlashTask<Void, Void, JSONObject> {
    private static final String TAG = SendLikeTask.class.getSimpleName();
    private static final String DATE_TIME = "datetime";
    private static final String FLAG_DIRECT_MESSAGE = "accepted";

    private volatile boolean running = true;

    private String url;
    private String facebookToken = null;
    private SendLikeService service = null;
    private JSONObject jsonToSend = null;
    private RESTClient restClient;
    private AnalyticsEventsHandler analyticsEventsHandler;

    private boolean flagDirectMessage;

    public SendLikeTask(SendLikeService service, boolean flagDirectMessage) {
        this.service = service;
        this.flagDirectMessage = flagDirectMessage;
        restClient = new RESTClient();
        analyticsEventsHandler = new AnalyticsEventsHandler();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        facebookToken = TangleApplication.getStorage().getString(
                "access_token");
        Log.i(TAG, "Facebook Token loaded");

        jsonToSend = new JSONObject();

        try {
            jsonToSend.put("access_token",
                    facebookToken);
            // The "accepted" field carries the service's direct-message flag, which is true only
            // for the model-only SendLikeService constructor.
            jsonToSend.put(FLAG_DIRECT_MESSAGE, flagDirectMessage);
            jsonToSend.put(DATE_TIME, DateTimeUtility.getDateTimeZone(new Date().getTime()));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The path is the base URL, then the current user's id, then SEND_LIKE, then the liked
        // person's user id. With own id 10 and liked id 42, that gives base + "10" + SEND_LIKE +
        // "42".
        url = service.getUrl()
                + TangleApplication.getTangleUser().getUserId()
                + RESTApiConstant.SEND_LIKE
                + service.getPersonLiked().getTangleUser().getUserId();
        Log.i(TAG, "URL = " + url);

    }

    @SuppressWarnings("unchecked")
    @Override
    protected JSONObject doInBackground(Void... params) {

        // A null return is treated in onPostExecute as a failed send.
        return restClient.requestHandler(url, "POST", jsonToSend);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // This branch checks only isHandlerType and not flagDirectMessage, unlike the status
        // branches below.
        if (result == null) { // error on sending LIKE
            if (!service.isHandlerType()) {
                HandlerUtility.sendMessage(service.getHandler(), CardsHandler.LIKE_NOT_SENT);
            }
            Log.e(TAG, "RESULT = NULL. LIKE NOT SENT!");
        } else {
            try {
                // The comparison ignores case, so "SUCCESS" also counts. If the reply has no
                // "status" key, getString throws JSONException, which is caught below, and no
                // message or toast follows.
                if (result.getString("status").compareToIgnoreCase("success") == 0) {
                    sendAnalytics();
                    if (!flagDirectMessage && !service.isHandlerType()) {

                        // The message object is the whole PersonSeenModel, not an id.
                        HandlerUtility.sendMessage(service.getHandler(), CardsHandler.LIKE_SENT, service.getPersonLiked());
                    }

                    Log.i(TAG, "Like has BEEN SENT!");
                } else if (result.getString("status").compareToIgnoreCase("not_online") == 0){
                    Log.i(TAG, "No Internet Connection!");
                    if (!flagDirectMessage && !service.isHandlerType()) {
                        HandlerUtility.sendMessage(service.getHandler(), CardsHandler.LIKE_NOT_SENT);
                    }
                    // The toast is shown whatever the mode, even when no handler message is sent.
                    Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();

                }  else {
                    if (!flagDirectMessage && !service.isHandlerType()) {
                        HandlerUtility.sendMessage(service.getHandler(), CardsHandler.LIKE_NOT_SENT);
                    }
                    Log.d(TAG, "Like HAS NOT BEEN SENT... ERROR.");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Exactly one event is sent, chosen in priority order: the "like_clicking" flag first, then
     * "like_clicking_profile", and if neither flag is set the like is counted as a swipe.
     */
    private void sendAnalytics(){
        if(TangleApplication.getStorage().getBoolean("like_clicking")){
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CARD_LIKE_BUTTON_CLICKED);
        }
        else if(TangleApplication.getStorage().getBoolean("like_clicking_profile")){
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.LIKE_CLICKED_IN_PROFILE);
        } else {
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CARD_LIKE_SWIPED);
        }
    }

    @Override
    protected void onCancelled() {
        running = false;
    }

}
