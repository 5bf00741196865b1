/*
 * Requests one page of the user's matches and turns the reply into handler messages. onPreExecute
 * picks the URL: either the next-page URL saved in storage under PAGING_MATCHED, or a first-page
 * URL built from the service URL, the user id and the access token. doInBackground arms a
 * 15-second reminder and performs the GET, and onPostExecute parses the reply. Storage shares
 * paging state with the scroll listener, since each successful list reply overwrites the saved
 * next URL or clears it. When personMatchedId is set, the reply is searched for that user to open
 * a chat; otherwise each match is sent as an ADD message, followed by NOTIFY_CHANGE.
 */
package me.tangle.tabs.people_matched;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.math.BigInteger;
import java.util.Date;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.MatchModel;
import me.tangle.models.PersonSeenModel;
import me.tangle.models.TangleUserModel;
import me.tangle.models.VenueModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.people_matched.chat.ChatActivity;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPeopleMatchedTask extends FlashTask<Void, Void, JSONObject> {
    private static final String TAG = GetPeopleMatchedTask.class.getSimpleName();

    /**
     * Key of the match array; the list branch reads it from the data object, the personMatchedId
     * branch from the top-level reply.
     */
    private static final String MATCHES = "matches";
    private static final String NEXT = "next";
    public static final String PAGING = "paging";
    /**
     * Storage key for the saved next-page URL; null there means the next request starts at page
     * one and the scroll listener stops paging.
     */
    public static final String PAGING_MATCHED = "paging_people_matched";
    /**
     * String value treated as absent for about_me, last_message and last_message_time, compared
     * ignoring case.
     */
    private static final String NULL = "null";
    /**
     * Written only in onPostExecute; the delayed reminder reads it to decide whether to send
     * TAKING_MORE_TIME.
     */
    private boolean serverAnswered = false;
    /**
     * Created during construction, so it posts to the Looper of the thread that built the task.
     */
    private Handler handlerTime = new Handler();
    /**
     * Reminder delay: 15 * 1000 = 15000 ms.
     */
    private static final int TIMER_TIME = 15 * 1000;
    private PeopleMatchedHandler handler;
    private RESTClient restClient;
    private JSONObject jsonToSend;
    private String url;
    /**
     * When non-null, onPostExecute looks for this user in the reply instead of listing matches.
     */
    private BigInteger personMatchedId = null;
    private JSONObject jsonData;
    private BigInteger userId = null;
    private JSONObject jsonPaging;
    private String facebookToken = null;
    private GetPeopleMatchedService service;
    private volatile boolean running = true;

    /**
     * Takes the handler from the service, so the service's handler must already be set, as it is
     * when run() builds the task.
     */
    public GetPeopleMatchedTask(GetPeopleMatchedService service) {
        this.service = service;
        this.handler = service.getFragmentHandler();

        // Initialize
        jsonToSend = new JSONObject();
        restClient = new RESTClient();
    }

    @Override
    protected void onPreExecute() {
        Log.v(TAG, "onPreExcute");

        // Read before the URL is built because the first-page URL carries it as the access_token
        // query parameter.
        facebookToken = TangleApplication.getStorage().getString("access_token");
        Log.i(TAG, "Facebook Token = " + (facebookToken != null ? "[set]" : "null"));
        // for the paging
        if (TangleApplication.getStorage().getString(
                GetPeopleMatchedTask.PAGING_MATCHED) != null) {
            Log.i(TAG, "PAGING IS != NULL");
            // A saved next-page URL is used exactly as stored; no token is appended to it.
            url = TangleApplication.getStorage().getString(
                    GetPeopleMatchedTask.PAGING_MATCHED);
        } else {
            Log.i(TAG, "PAGING IS == NULL");
            // First page, for example: service URL + user id 42 + GET_PEOPLE_MATCHED +
            // "?access_token=" + token.
            url = service.getUrl() + TangleApplication.getTangleUser().getUserId()
                    + RESTApiConstant.GET_PEOPLE_MATCHED + "?"
                    + "access_token" + "=" + facebookToken;
        }
        // the query string carries the access token, so it is left out of the log
        Log.i(TAG, "URL = " + url.split("\\?")[0]);
    }

    @Override
    protected JSONObject doInBackground(Void... objects) {
        // Posted before the blocking request so it fires 15 s later; the runnable is never
        // removed, and once onPostExecute has set serverAnswered it sends nothing.
        handlerTime.postDelayed(new Runnable() {
            public void run() {
                if (!serverAnswered) {
                    HandlerUtility.sendMessage(handler, PeopleMatchedHandler.TAKING_MORE_TIME);
                }
            }
        }, TIMER_TIME);
        // GET with an empty JSON body; whatever it returns becomes the result, and onPostExecute
        // treats null as a failed request.
        JSONObject jsonTemp = restClient.requestHandler(url, "GET",
                jsonToSend);
        return jsonTemp;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        Log.v(TAG, "onPostExcute");

        // Set first so the pending reminder stays silent whichever branch follows.
        serverAnswered = true;
        // Taken when personMatchedId is non-null: the reply is searched for that user, and no ADD
        // or NOTIFY_CHANGE messages are sent.
        if (personMatchedId != null) {

            Log.i(TAG, "Person Matched ID = " + personMatchedId);

            // No reply: the home screen is started and ERROR_OCCURRED is sent.
            if (result == null) {
                Log.i(TAG, "Result == NULL");

                Intent tangledActivity = new Intent(TangleApplication.getAppContext(),
                        HomeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an activity.
                tangledActivity
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TangleApplication.getAppContext().startActivity(
                        tangledActivity);
                HandlerUtility.sendMessage(handler, PeopleMatchedHandler.ERROR_OCCURRED);
                Log.e(TAG,
                        "* result = NULL. No people matched got. *");
            } else {

                try {

                    // compareToIgnoreCase returning 0 means case-insensitive equality, so
                    // "SUCCESS" matches too.
                    if (result.getString("status").compareToIgnoreCase(
                            "success") == 0) {

                        // The cast requires data to be a JSON object.
                        jsonData = (JSONObject) result.get("data");

                        // Here the matches are read from the top level of the reply, not from
                        // data.
                        JSONArray jsonPeopleMatched = result
                                .getJSONArray(MATCHES);

                        for (int matchIndex = 0; matchIndex < jsonPeopleMatched
                                .length(); matchIndex++) {
                            // user_id must be a decimal integer string for BigInteger; each
                            // entry's id is compared with personMatchedId.
                            userId = new BigInteger(jsonPeopleMatched
                                    .getJSONObject(matchIndex).getString(
                                            "user_id"));
                            Log.i(TAG, "UserId = " + userId);

                            Log.i(TAG, "AND PersonId = " + personMatchedId);
                            // The first equal id opens ChatActivity with the current user as
                            // sender and that person as recipient, then returns; if no id matches,
                            // nothing else happens.
                            if (userId.compareTo(personMatchedId) == 0) {
                                Log.i(TAG, "UserId = " + userId);
                                Log.i(TAG, "AND PersonId = "
                                        + personMatchedId);

                                Intent chat = new Intent(Intent.ACTION_MAIN)
                                        .setClass(
                                                TangleApplication.getAppContext(),
                                                ChatActivity.class);
                                chat.putExtra("sender_id",
                                        TangleApplication.getTangleUser()
                                                .getUserId()); // SENDER
                                chat.putExtra("recipient_id",
                                        personMatchedId); // RECIPIENT
                                chat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                TangleApplication.getAppContext()
                                        .startActivity(chat);
                                return;
                            }
                        }

                    } else { // IF GOT AN ERROR SPECIFIED BY THE SERVER WHILE TRYING TO RETREIVE THE PEOPLE MATCHED LIST

                        Log.e(TAG,
                                "STATUS = "
                                        + result.getString("status"));
                        // Only not_online gets its own message; any other status is only logged.
                        if (result.getString("status").compareToIgnoreCase(
                                "not_online") == 0) {
                            HandlerUtility.sendMessage(handler,
                                    PeopleMatchedHandler.IS_NOT_ONLINE);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error here is only printed; the handler gets no message.
                    e.printStackTrace();
                }

            }

        } else {

            // List branch: a missing reply is reported as ERROR_OCCURRED, with no NOTIFY_CHANGE.
            if (result == null) {
                HandlerUtility.sendMessage(handler, PeopleMatchedHandler.ERROR_OCCURRED);
            } else {

                try {

                    if (result.getString("status").compareToIgnoreCase(
                            "success") == 0) {

                        jsonData = (JSONObject) result.get("data");

                        // save the next page url if there is one
                        if (!result.has(GetPeopleMatchedTask.PAGING)) {
                            // No paging object: clearing the saved URL makes the next request
                            // start from page one and lets the scroll listener stop loading.
                            TangleApplication
                                    .getStorage()
                                    .storeString(
                                            GetPeopleMatchedTask.PAGING_MATCHED,
                                            null);
                        } else {
                            // paging must be an object holding a next string; if next is missing,
                            // getString throws and the catch below skips straight to NOTIFY_CHANGE
                            // without adding any match.
                            jsonPaging = (JSONObject) result
                                    .get(GetPeopleMatchedTask.PAGING);

                            // Saved before the matches are parsed, so the next URL advances even
                            // if a later entry fails to parse.
                            TangleApplication
                                    .getStorage()
                                    .storeString(
                                            GetPeopleMatchedTask.PAGING_MATCHED,
                                            jsonPaging.getString(
                                                    GetPeopleMatchedTask.NEXT));

                            Log.i(TAG,
                                    "PAGING URL = "
                                            + jsonPaging
                                                    .getString(GetPeopleMatchedTask.NEXT));
                        }

                        JSONArray jsonPeopleMatched;
                        // A missing or non-array matches entry makes getJSONArray throw;
                        // ERROR_OCCURRED is sent and the return skips NOTIFY_CHANGE.
                        try {
                            jsonPeopleMatched = jsonData
                                    .getJSONArray(MATCHES);
                        } catch (JSONException e) {
                            HandlerUtility.sendMessage(handler,
                                    PeopleMatchedHandler.ERROR_OCCURRED);
                            return;
                        }

                        // An empty array sends NO_MATCHES, and NOTIFY_CHANGE still follows after
                        // the try.
                        if (jsonPeopleMatched.length() == 0) {
                            Log.i(TAG, "There are NO matches");
                            HandlerUtility.sendMessage(handler,
                                    PeopleMatchedHandler.NO_MATCHES);
                        } else {

                            // Every entry must hold each key read below; a missing key throws
                            // JSONException and ends the loop at that entry, keeping the ADD
                            // messages already sent. For example, if the third of five entries
                            // lacks age, only the first two are added, and NOTIFY_CHANGE is still
                            // sent.
                            for (int index = 0; index < jsonPeopleMatched
                                    .length(); index++) {
                                // This local shadows the userId field, which the list branch
                                // leaves untouched.
                                BigInteger userId = new BigInteger(
                                        jsonPeopleMatched.getJSONObject(
                                                index).getString(
                                                "user_id"));
                                String facebook_id = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "facebook_id");
                                String firstName = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "first_name");
                                String age = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "age");
                                String gender = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "gender");

                                String aboutme = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "about_me");
                                int lookingFor = jsonPeopleMatched
                                        .getJSONObject(index).getInt(
                                                "looking_for");

                                // Both the literal "null" in any case and an empty string become a
                                // real null before being set.
                                if (aboutme
                                        .equalsIgnoreCase(GetPeopleMatchedTask.NULL)
                                        || aboutme.equalsIgnoreCase("")) {
                                    aboutme = null;
                                }

                                // The user model holds the profile fields, PersonSeenModel wraps
                                // it with sighting data, and the MatchModel built further down
                                // wraps that.
                                TangleUserModel person = new TangleUserModel();
                                person.setId(userId);
                                // Assumes a new TangleUserModel already holds a Facebook user
                                // object to receive the id.
                                person.getFacebookUser().setId(facebook_id);
                                person.setFirstName(firstName);
                                person.setAge(age);
                                person.setGender(gender);
                                person.setAboutMe(aboutme);
                                person.setLookingFor(lookingFor);

                                PersonSeenModel personSeen = new PersonSeenModel();
                                personSeen.setPersonSeen(person);

                                String picture = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "photo_source");

                                Date firstSeenDate = DateTimeUtility
                                        .convertStringToDateTime(jsonPeopleMatched
                                                .getJSONObject(index)
                                                .getString(
                                                        "first_time_seen"));
                                Date lastSeenDate = DateTimeUtility
                                        .convertStringToDateTime(jsonPeopleMatched
                                                .getJSONObject(index)
                                                .getString(
                                                        "last_time_seen"));
                                Date likeTime = DateTimeUtility
                                        .convertStringToDateTime(jsonPeopleMatched
                                                .getJSONObject(index)
                                                .getString(
                                                        "like_time"));
                                int numberTimesSeen = jsonPeopleMatched
                                        .getJSONObject(index).getInt(
                                                "num_times");
                                // Read with getInt, then widened to float.
                                float distance = jsonPeopleMatched
                                        .getJSONObject(index).getInt(
                                                "distance");

                                personSeen.setProfilePhotoUrl(picture);
                                personSeen.setLikeDateTime(likeTime);
                                personSeen.setFirstTimeSeen(firstSeenDate);
                                personSeen.setLastTimeSeen(lastSeenDate);
                                personSeen
                                        .setNumberTimesSeen(numberTimesSeen);
                                personSeen.setDistance(distance);

                                String venueName = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "venue_name");
                                // Venue coordinates are kept as strings and passed that way to the
                                // VenueModel setters.
                                String latitude = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "venue_lat");
                                String longitude = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "venue_lng");
                                String address = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "address");
                                String city = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "city");

                                VenueModel venue = new VenueModel();
                                venue.setName(venueName);
                                venue.setLatitude(latitude);
                                venue.setLongitude(longitude);
                                venue.setAddress(address);
                                venue.setCity(city);

                                personSeen.setVenue(venue);

                                int numberOfPhotos = jsonPeopleMatched
                                        .getJSONObject(index).getInt(
                                                "num_photos");
                                int numberOfCommonFriends = jsonPeopleMatched
                                        .getJSONObject(index).getInt(
                                                "num_common_friends");
                                int numberOfCommonInterests = jsonPeopleMatched
                                        .getJSONObject(index).getInt(
                                                "num_common_interests");

                                personSeen.setNumPhotos(numberOfPhotos);
                                personSeen
                                        .setNumCommonFriends(numberOfCommonFriends);
                                personSeen
                                        .setNumCommonInterests(numberOfCommonInterests);

                                boolean isStaff = jsonPeopleMatched
                                        .getJSONObject(index).getBoolean(
                                                "staff");

                                personSeen.setStaff(isStaff);

                                String lastMessage = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "last_message");
                                String lastMessageTimeString = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "last_message_time");

                                Log.d(TAG, "last message " + lastMessage);
                                Log.d(TAG, "last message time "
                                        + lastMessageTimeString);

                                // A "null" last message becomes null so setLastMessage is skipped
                                // below; unlike about_me, an empty string is kept as a message.
                                if (lastMessage
                                        .equalsIgnoreCase(GetPeopleMatchedTask.NULL)) {
                                    lastMessage = null;
                                }

                                Date lastMessageTime = null;
                                // The "null" marker means no time: lastMessageTime then stays null
                                // and setLastMessageTime is skipped.
                                if (lastMessageTimeString
                                        .equalsIgnoreCase(GetPeopleMatchedTask.NULL)) {
                                    lastMessageTimeString = null;
                                }

                                String matchTimeString = null;

                                if (lastMessageTimeString != null) {
                                    Log.d(TAG, "lastMessageDateString "
                                            + lastMessageTimeString);
                                    lastMessageTime = DateTimeUtility
                                            .convertStringToDateTime(lastMessageTimeString);
                                } else {
                                    Log.d(TAG, "Last message String = NULL");
                                }

                                // match_datetime is read for every entry, so each entry needs it
                                // even when there are no messages.
                                matchTimeString = jsonPeopleMatched
                                        .getJSONObject(index).getString(
                                                "match_datetime");

                                Date matchTime = DateTimeUtility
                                        .convertStringToDateTime(matchTimeString);
                                Log.d(TAG, "matchDateTime = " + matchTime);

                                MatchModel match = new MatchModel();
                                // The same photo_source URL goes on both the match and personSeen;
                                // the adapter loads the one on the match.
                                match.setPicture(picture);
                                match.setPersonSeen(personSeen);
                                if (lastMessage != null) {
                                    match.setLastMessage(lastMessage);
                                }

                                if (lastMessageTime != null) {
                                    match.setLastMessageTime(lastMessageTime);
                                }

                                match.setMatchTime(matchTime);

                                // One ADD per entry, carrying its MatchModel, in array order.
                                HandlerUtility.sendMessage(handler,
                                        PeopleMatchedHandler.ADD,
                                        match);
                            }
                        }

                    } else {

                        // A non-success status is only logged; the return means neither
                        // NOTIFY_CHANGE nor an error message is sent.
                        Log.e(TAG,
                                "STATUS = "
                                        + result.getString("status"));
                        return;
                    }
                } catch (JSONException e) {
                    // Parsing stops at the first JSON error; matches already sent stay, and the
                    // line below still runs.
                    e.printStackTrace();
                }
                // Sent after any success status, whether none, some or all entries were added.
                HandlerUtility.sendMessage(handler,
                        PeopleMatchedHandler.NOTIFY_CHANGE);
            }

        }

    }

    @Override
    protected void onCancelled() {
        running = false;
    }

}
