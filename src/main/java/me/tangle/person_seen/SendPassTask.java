/*
 * Posts a pass for one person to the REST API and reports the outcome. onPreExecute builds a body
 * holding the access token and the current date-time (it has no "accepted" field), plus a URL made
 * of the base URL, own user id, SEND_PASSES and the passed person's id. doInBackground posts it,
 * and onPostExecute reads "status". On success it sends an analytics event and, in cards mode,
 * PASS_SENT. A null reply or "not_online" posts PASS_NOT_SENT only in cards mode, with
 * "not_online" also showing a toast. Any other status posts PASS_NOT_SENT to getHandler() whatever
 * the mode.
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

public class SendPassTask extends FlashTask<Void, Void, JSONObject> {
    private static final String TAG = SendPassTask.class.getSimpleName();
    private static final String DATE_TIME = "datetime";
    private volatile boolean running = true;

    private String url;
    private String facebookToken = null;
    private SendPassService service = null;
    private JSONObject jsonToSend = null;
    private RESTClient restClient;
    private AnalyticsEventsHandler analyticsEventsHandler;

    public SendPassTask(SendPassService service) {
        this.service = service;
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
            // The timestamp comes from DateTimeUtility.getDateTimeZone applied to the current time
            // in milliseconds.
            jsonToSend.put(DATE_TIME, DateTimeUtility.getDateTimeZone(new Date().getTime()));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        url = service.getUrl()
                + TangleApplication.getTangleUser().getUserId()
                + RESTApiConstant.SEND_PASSES
                + service.getPersonPassesId();
        Log.i(TAG, "URL = " + url);

    }

    @SuppressWarnings("unchecked")
    @Override
    protected JSONObject doInBackground(Void... params) {

        // A null reply is handled in onPostExecute as a failed pass.
        return restClient.requestHandler(url, "POST", jsonToSend);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (result == null) { // error on sending PASS
            if (!service.isHandlerType()) {
                HandlerUtility.sendMessage(service.getHandler(), CardsHandler.PASS_NOT_SENT);
            }
            Log.e(TAG, "RESULT = NULL. PASS NOT SENT!");
        } else {
            try {
                // The match ignores case. A missing "status" key throws JSONException, which is
                // caught below, so no message is sent.
                if (result.getString("status").compareToIgnoreCase("success") == 0) {
                    sendAnalytics();
                    if (!service.isHandlerType()) {
                        HandlerUtility.sendMessage(service.getHandler(), CardsHandler.PASS_SENT);
                    }

                } else if (result.getString("status").compareToIgnoreCase("not_online") == 0){
                    Log.i(TAG, "No Internet Connection!");
                    if (!service.isHandlerType()) {
                        HandlerUtility.sendMessage(service.getHandler(), CardsHandler.PASS_NOT_SENT);
                    }
                    // This toast appears in both modes, including when no handler message is sent.
                    Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();

                } else {
                    // Unlike the two branches above, this branch does not check isHandlerType, so
                    // it always targets getHandler().
                    HandlerUtility.sendMessage(service.getHandler(), CardsHandler.PASS_NOT_SENT);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCancelled() {
        running = false;
    }

    /**
     * One event is sent, chosen in order: "pass_clicking" first, then "pass_clicking_profile",
     * with a swipe as the default when neither flag is set.
     */
    private void sendAnalytics(){
        if(TangleApplication.getStorage().getBoolean("pass_clicking")){
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CARD_PASS_BUTTON_CLICKED);
        }
        else if(TangleApplication.getStorage().getBoolean("pass_clicking_profile")){
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.PASS_CLICKED_IN_PROFILE);
        } else {
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CARD_PASS_SWIPED);
        }
    }
}
