/*
 * Fetches one page of "people seen" cards from the REST API and passes the parsed models to the
 * cards UI through a CardsHandler. onPreExecute builds the request URL from the service's city and
 * time choice or a stored paging URL, and on first access also adds a URL-encoded copy of a stored
 * user location. doInBackground arms a 15-second notice timer and makes the GET request.
 * onPostExecute then parses the answer, stores the distance hint and the next paging URL in
 * application storage, and sends the cards queue and any city summaries to the handler. The
 * serverAnswered flag, set in onPostExecute, is what the timer reads to decide whether to warn the
 * user.
 */
package me.tangle.tabs.cards;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.LocationDAO;
import me.tangle.models.CityModel;
import me.tangle.models.LocationModel;
import me.tangle.models.PersonSeenModel;
import me.tangle.models.TangleUserModel;
import me.tangle.models.VenueModel;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to get the cards of people seen by the user
 * 
 * @see FlashTask
 */
public class GetCardsTask extends FlashTask<Void,Void,JSONObject> {

    /** Name of the class used for logging **/
    private static final String TAG						= GetCardsTask.class.getSimpleName();

    /** Parameter constants **/
    public static final String DISTANCE_RANGE 			= "distance_hint";
    /**
     * Storage key for the next-page URL: onPostExecute writes it from the response's paging
     * object, and the next onPreExecute reuses it verbatim when no city or time is chosen.
     */
    public static final String PAGING_CARDS 			= "paging_cards";
    public static final String NEXT 					= "next";

    /**
     * Delay in milliseconds (15 s) before the user is told the server is taking longer than usual.
     */
    private static final int TIMER_TIME					= 15000;
    private static final String CARDS 					= "cards";
    private static final String CITIES 					= "cities";

    /** Variables used for network connection **/
    private boolean serverAnswered 						= false;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this task, so the timer
     * posted from doInBackground runs on that thread, not on the worker.
     */
    private Handler handlerTime 						= new Handler();
    /**
     * Set only on the first-access path; while it stays null, no location query parameter is
     * appended.
     */
    private String urlLocation 							= null;
    private String facebookToken 						= null;
    private volatile boolean running 					= true;
    /**
     * Created empty in the constructor and filled only on first access; it is passed to the
     * request in doInBackground either way.
     */
    private JSONObject jsonLocation 					= null;
    private JSONObject jsonData ;
    private JSONObject jsonPaging ;
    private String url;
    private RESTClient restClient;

    /** Variables use by the service to run the thread and communicate with UI **/
    private GetCardsService service;
    private CardsHandler handler;

    /** Data structures to save data before proceed with DB management **/
    private LocationModel locationToSend;
    /**
     * Holds at most 50 cards; ArrayBlockingQueue.add throws IllegalStateException once 50 elements
     * are held.
     */
    private ArrayBlockingQueue<PersonSeenModel> peopleSeenQueue;

    /** Objects used by Analytics **/
    private AnalyticsEventsHandler analyticsEventsHandler;

    /** Objects used by the DB **/
    private LocationDAO locationDAO;
    /**
     * Opened only on the first-access path in onPreExecute and closed there through
     * DatabaseManager.
     */
    private SQLiteDatabase database;

    /**
     * Takes the handler from the service, so every UI message from this task goes to the service's
     * CardsHandler.
     */
    public GetCardsTask(GetCardsService service) {
        this.service = service;
        this.handler = service.getHandler();
        this.jsonLocation = new JSONObject();
        this.restClient = new RESTClient();
        this.peopleSeenQueue = new ArrayBlockingQueue<PersonSeenModel>(50);
        this.analyticsEventsHandler = new AnalyticsEventsHandler();
    }

    @Override
    protected void onPreExecute() {

        Log.v(TAG, "onPreExcute before to get the token");

        // If no token is stored, string concatenation below puts the literal text "null" after
        // access_token=.
        facebookToken = TangleApplication.getStorage().getString("access_token");
        Log.v(TAG, "Facebook Token loaded = " + (facebookToken != null));

        Log.v(TAG,"SEND LOCATION FIRST TIME = " + TangleApplication.getStorage().getBoolean("send_location_first_access"));

        try {
            // The flag is cleared before the location is read, so the location is sent at most
            // once even if reading it fails afterwards.
            if (TangleApplication.getStorage().getBoolean("send_location_first_access")) {
                TangleApplication.getStorage().storeBoolean("send_location_first_access", false);

                // Take the last stored user location to send it with the first request
                database = DatabaseManager.getInstance().openDatabase();
                this.locationDAO = new LocationDAO(database, TangleApplication.getAppContext());

                Log.i(TAG, "Not in background! sendLocationService locationcheck finished");
                // Uses the first entry of the list that getAllUserLocations returns.
                locationToSend = locationDAO.getAllUserLocations().get(0);

                try {
                    jsonLocation.put("lat", locationToSend.getLatitude());
                    jsonLocation.put("lng", locationToSend.getLongitude());
                    jsonLocation.put("accuracy", locationToSend.getAccuracy());
                    jsonLocation.put("datetime", locationToSend.getDateTime());
                    // URL-encoding lets the JSON braces, quotes and colons travel as a single
                    // query parameter value.
                    urlLocation = URLEncoder.encode(jsonLocation.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i(TAG,  "JSON LOCATION = " + jsonLocation.toString());

                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        // The three values logged here decide which URL form is built below.
        Log.d(TAG,"CITY_ID = " + this.service.getCityId());
        Log.d(TAG,"WHEN = " + this.service.getWhen());
        Log.d(TAG,"USER_ID = " + TangleApplication.getTangleUser().getUserId());

        // Prepare URL
        // Case user is browsing without a city: use the stored paging URL if there is one
        if (this.service.getCityId() == null && this.service.getWhen() == null) {
            if (TangleApplication.getStorage().getString(PAGING_CARDS) != null) {
                Log.i(TAG,"PAGING IS != NULL");
                // The paging URL is used as stored, so no token or location is added to it here.
                this.url = TangleApplication.getStorage().getString(PAGING_CARDS);
            } else {
                Log.i(TAG,"PAGING IS == NULL");
                this.url = this.service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.GET_CARDS + "?" + "access_token"
                        + "=" + facebookToken;

                // The location is added only to the default URL; on the paging and city paths it
                // goes only in the request made in doInBackground.
                if (jsonLocation != null && urlLocation != null)
                    this.url = this.url + "&location=" + urlLocation;
            }
        } else if (this.service.getCityId() != null && this.service.getWhen() == null ) {
            // Tells the UI that browsing by city alone is active.
            HandlerUtility.sendMessage(handler, CardsHandler.TIME_TRAVEL_CITY_USED);
            this.url = this.service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.GET_CARDS + "?" + "city" + "="
                    + this.service.getCityId() + "&" + "access_token"
                    + "=" + facebookToken;
        } else {
            // Tells the UI that browsing by city and time is active.
            HandlerUtility.sendMessage(handler, CardsHandler.TIME_TRAVEL_CITY_AND_TIME_USED);
            this.url = this.service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.GET_CARDS + "?" + "city" + "="
                    + this.service.getCityId() + "&" + "when"
                    + "=" + this.service.getWhen() + "&" + "access_token"
                    + "=" + facebookToken;
        }


        // The token is replaced by *** in the log, so the logged URL does not expose it.
        Log.i(TAG, "URL = " + (facebookToken != null ? url.replace(facebookToken, "***") : url));

    }

    /**
     * The system calls this to perform work in a worker thread and delivers it the
     * parameters given to AsyncTask.execute(). This method is intended to perform the
     * background computation.
     *
     * @param objects
     * @return the server answer
     */
    @Override
    protected JSONObject doInBackground(Void... objects) {

        // Timer to wait for server answer
        handlerTime.postDelayed(new Runnable() {
            // Runs once, 15 s after the request starts; the runnable is never removed, so it still
            // fires after a fast answer but then finds serverAnswered true.
            public void run() {
                if (serverAnswered == false) {
                    // Send message to the user
                    HandlerUtility.sendMessage(handler, CardsHandler.TAKING_MORE_TIME);
                }
            }
        },TIMER_TIME);

        // Blocks the worker thread until the server answers; a null return is handled in
        // onPostExecute as an error.
        return restClient.requestHandler(url, "GET", jsonLocation);
    }

    /**
     * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
     *
     * @param result
     */
    @Override
    protected void onPostExecute(JSONObject result) {

        Log.v(TAG,"onPostExecute");
        // Set before anything else so a timer that fires later stays silent, whatever the outcome
        // of the parse.
        serverAnswered = true;

        // A null result is the only case that sends ERROR_OCCURRED.
        if ( result == null) {
            HandlerUtility.sendMessage(handler, CardsHandler.ERROR_OCCURRED);
            Log.e(TAG,"* result = NULL. No cards got. *");
            return;
        } else {

            try {
                // On any status other than "success", paging and distance are left unchanged; only
                // "not_online" produces a UI message, and other statuses end silently.
                if (!result.getString("status").equalsIgnoreCase("success")) {
                    Log.v(TAG, "TASK DEBUG ERROR: STATUS != SUCCESS");
                    Log.e(TAG, "STATUS = " + result.getString("status"));
                    if (result.getString("status").equalsIgnoreCase("not_online")) {
                        HandlerUtility.sendMessage(handler, CardsHandler.IS_NOT_ONLINE);
                    }
                    return;
                } else {
                    jsonData = (JSONObject) result.get("data");

                    // A missing hint is stored as 0, which later selects the "no people" feedback
                    // instead of the "increase distance" one.
                    if (jsonData.has(DISTANCE_RANGE)) {
                        TangleApplication.getStorage().storeInt(DISTANCE_RANGE, jsonData.getInt(DISTANCE_RANGE));
                    } else {
                        TangleApplication.getStorage().storeInt(DISTANCE_RANGE, 0);
                    }


                    JSONArray jsonPeopleSeen;
                    try {
                        // Without a cards array the method returns early, so neither paging nor
                        // cities are updated.
                        jsonPeopleSeen = jsonData.getJSONArray(CARDS);

                    } catch (JSONException e) {
                        Log.v(TAG, "TASK DEBUG ERROR: problem with jsonPeopleSeen");
                        return;
                    }


                    // An empty array goes to the feedback branch at the end; a non-empty one
                    // updates paging and builds the models.
                    if (jsonPeopleSeen.length() != 0) {

                        // Check if there is paging info otherwise delete the one we already have
                        if (result.has("paging")) {
                            jsonPaging = (JSONObject) result.get("paging");
                            TangleApplication.getStorage().storeString(PAGING_CARDS,jsonPaging.getString(NEXT));
                            Log.i(TAG,"PAGING URL = " + jsonPaging.getString(NEXT));
                        } else {
                            TangleApplication.getStorage().storeString(PAGING_CARDS, null);
                        }


                        Log.i(TAG, "TASK: Seen some people");

                        Log.i(TAG, "People seen number CardsTask= " + jsonPeopleSeen.length());

                        // Each card needs every key read below; getString, getInt and getBoolean
                        // throw JSONException on a missing key. For example, if the third card
                        // lacks "staff", the catch at the end ends the method and the two cards
                        // already queued are never sent.
                        for (int peopleSeenCount = 0; peopleSeenCount < jsonPeopleSeen.length(); peopleSeenCount ++) {

                            // User infos
                            BigInteger userId = new BigInteger(jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("user_id"));
                            String facebook_Id = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("facebook_id");
                            String firstName = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("first_name");
                            String age = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("age");
                            String aboutMe = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("about_me");
                            String gender = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("gender");
                            int lookingFor = jsonPeopleSeen.getJSONObject(peopleSeenCount).getInt("looking_for");

                            // getString turns a JSON null into the text "null", so both that text
                            // and an empty string are stored as a null about-me.
                            if (aboutMe.equalsIgnoreCase("null") || aboutMe.equalsIgnoreCase("")) {
                                aboutMe = null;
                            }

                            TangleUserModel personSeenTangleUser = new TangleUserModel();
                            personSeenTangleUser.setId(userId);
                            personSeenTangleUser.getFacebookUser().setId(facebook_Id);
                            personSeenTangleUser.setFirstName(firstName);
                            personSeenTangleUser.setAge(age);
                            personSeenTangleUser.setAboutMe(aboutMe);
                            personSeenTangleUser.setGender(gender);
                            personSeenTangleUser.setLookingFor(lookingFor);

                            PersonSeenModel personToInsert = new PersonSeenModel();
                            personToInsert.setPersonSeen(personSeenTangleUser);

                            // Picture and people seen infos
                            String profilePhotoUrl = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("photo_source");
                            // Both seen times are parsed from the server's date-time strings by
                            // DateTimeUtility.
                            Date firstTimeSeen = DateTimeUtility.convertStringToDateTime(jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("first_time_seen"));
                            Date lastTimeSeen = DateTimeUtility.convertStringToDateTime(jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("last_time_seen"));
                            int numberTimesSeen = jsonPeopleSeen.getJSONObject(peopleSeenCount).getInt("num_times");

                            // getInt truncates a fractional value, so a distance of 3.7 is stored
                            // as 3.0f.
                            float distance = (float) jsonPeopleSeen.getJSONObject(peopleSeenCount).getInt("distance");

                            // Enter information last seen into personToInsert object
                            personToInsert.setProfilePhotoUrl(profilePhotoUrl);
                            personToInsert.setFirstTimeSeen(firstTimeSeen);
                            personToInsert.setLastTimeSeen(lastTimeSeen);
                            personToInsert.setNumberTimesSeen(numberTimesSeen);
                            personToInsert.setDistance(distance);


                            // Venue last seen information
                            String city_id = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("city_id");
                            String venueName = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("venue_name");
                            String lat = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("venue_lat");
                            String lng = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("venue_lng");
                            String address = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("address");
                            String city = jsonPeopleSeen.getJSONObject(peopleSeenCount).getString("city");

                            VenueModel venue = new VenueModel();
                            venue.setCityId(city_id);
                            venue.setName(venueName);
                            venue.setLatitude(lat);
                            venue.setLongitude(lng);
                            venue.setAddress(address);
                            venue.setCity(city);

                            personToInsert.setVenue(venue);

                            // Things in common: photos, friends, interests
                            int numPhotos = jsonPeopleSeen.getJSONObject(peopleSeenCount).getInt("num_photos");
                            int numCommonFriends = jsonPeopleSeen.getJSONObject(peopleSeenCount).getInt("num_common_friends");
                            int numCommonInterests = jsonPeopleSeen.getJSONObject(peopleSeenCount).getInt("num_common_interests");

                            personToInsert.setNumPhotos(numPhotos);
                            personToInsert.setNumCommonFriends(numCommonFriends);
                            personToInsert.setNumCommonInterests(numCommonInterests);

                            // Staff person?
                            boolean staff = jsonPeopleSeen.getJSONObject(peopleSeenCount).getBoolean("staff");
                            personToInsert.setStaff(staff);

                            // Adding the result to peopleSeenQueue to insert
                            peopleSeenQueue.add(personToInsert);
                        }

                        // HANDLING CITIES
                        if (jsonData.has(CITIES)) {

                            JSONArray citiesArray;
                            try {
                                citiesArray = jsonData.getJSONArray(CITIES);
                            } catch (JSONException e) {
                                Log.v(TAG, "TASK DEBUG ERROR: problem with cities");
                                // Returning here also skips the ADD message below, so the cards
                                // already queued are not delivered.
                                return;
                            }

                            ArrayList<CityModel> citiesList = new ArrayList<CityModel>();

                            Log.v(TAG,"CITIES: " + citiesArray.length());
                            for (int citiesCount = 0; citiesCount < citiesArray.length(); citiesCount ++) {
                                // Every city key is optional; a missing key leaves that CityModel
                                // field unset.
                                JSONObject cityRAW = citiesArray.getJSONObject(citiesCount);

                                CityModel city = new CityModel();

                                if(cityRAW.has("id")) {
                                    city.setCityId(cityRAW.getString("id"));
                                }

                                if(cityRAW.has("name")) {
                                    city.setCityName(cityRAW.getString("name"));
                                }

                                if(cityRAW.has("tot_people_seen")) {
                                    city.setTotalPeopleSeen(cityRAW.getInt("tot_people_seen"));
                                }

                                if(cityRAW.has("today")) {
                                    city.setToday(cityRAW.getInt("today"));
                                }

                                if(cityRAW.has("yesterday")) {
                                    city.setYesterday(cityRAW.getInt("yesterday"));
                                }

                                if(cityRAW.has("last_weekend")) {
                                    city.setLastWeekend(cityRAW.getInt("last_weekend"));
                                }

                                if(cityRAW.has("last_week")) {
                                    city.setLastWeek(cityRAW.getInt("last_week"));
                                }

                                if(cityRAW.has("more")) {
                                    city.setMore(cityRAW.getInt("more"));
                                }

                                // citiesCount runs from 0 with no gaps, so inserting at that index
                                // is the same as appending.
                                citiesList.add(citiesCount, city);
                            }


                            // Cities are sent before the cards, so the handler gets
                            // SET_CITIES_WHERE_HAVE_BEEN before ADD.
                            HandlerUtility.sendMessage(handler, CardsHandler.SET_CITIES_WHERE_HAVE_BEEN, citiesList);
                        }


                        Log.i(TAG,"People seen number CardsTask before handler = " + peopleSeenQueue.size());
                        // Pass data to service through the handler
                        HandlerUtility.sendMessage(handler, CardsHandler.ADD, peopleSeenQueue);

                    } else {
                        Log.v(TAG, "TASK: No people seen");

                        // Feedback is shown only when the cards fragment holds no cards yet; an
                        // empty later page after cards are on screen shows nothing.
                        if (this.handler.getActivity().getCardsFragment().getPeopleSeen().size() == 0) {

                            // A nonzero stored hint means widening the range may help, so the user
                            // is offered that; a hint of 0, or none, shows the no-people message.
                            if (TangleApplication.getStorage().getInt(DISTANCE_RANGE) != 0) {
                                HandlerUtility.sendMessage(handler, CardsHandler.SHOW_INCREASE_FEEDBACK);
                            } else {
                                HandlerUtility.sendMessage(handler, CardsHandler.SHOW_NO_PEOPLE_FEEDBACK);

                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // JSON errors are only printed; no ERROR_OCCURRED message reaches the UI in this
                // case.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the task is cancelled, sets running to false
     */
    @Override
    protected void onCancelled () {
        // Marks the task as no longer running when it is cancelled.
        running = false;
    }

}
