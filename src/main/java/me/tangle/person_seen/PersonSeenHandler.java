/*
 * Handles outcome codes for like, unlike and match requests on the thread its Looper belongs to,
 * switching on msg.what. Error codes show a short toast, which uses the activity as the Context,
 * so setActivity must have been given a live activity before such a message arrives. LIKE_SENT,
 * UNLIKE_SENT and MATCH_SENT change the local seen-people table through a PeopleSeenDAO built for
 * that one message, between an openDatabase and closeDatabase call on the DatabaseManager
 * singleton. Codes that have no case, such as MATCH_NOT_SENT or UNMATCH_SENT, are ignored.
 */
package me.tangle.person_seen;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.PeopleSeenDAO;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;

public class PersonSeenHandler extends Handler {
    private static final String TAG = PersonSeenHandler.class.getSimpleName();

    private PersonSeenProfileActivity activity = null;
    private PeopleSeenDAO peopleSeenDAO;
    private SQLiteDatabase database;
    private AnalyticsEventsHandler analyticsEventsHandler;

    /**
     * Sent codes are odd (1, 3, 5, 7) and each matching not-sent code is the next even value (2,
     * 4, 6, 8); SERVER_ERROR 0 and NETWORK_ERROR 9 stand outside that pairing.
     */
    public static final int SERVER_ERROR = 0, LIKE_NOT_SENT = 2, UNLIKE_NOT_SENT = 4, MATCH_NOT_SENT = 6, UNMATCH_NOT_SENT = 8, NETWORK_ERROR = 9, LIKE_SENT = 1, UNLIKE_SENT = 3, MATCH_SENT = 5, UNMATCH_SENT = 7;
    /**
     * These are the status values stored by updateLikeStatus, and they differ from the message
     * codes: a LIKE_SENT message (1) stores LIKE (1), but UNLIKE_SENT (3) stores UNLIKE (2).
     */
    private static final int LIKE = 1, UNLIKE = 2;

    public PersonSeenHandler(PersonSeenProfileActivity activity) {
        setActivity(activity);
        analyticsEventsHandler = new AnalyticsEventsHandler();
    }

    public void setActivity(PersonSeenProfileActivity activity) {
        this.activity = activity;
    }

    public PersonSeenProfileActivity getActivity() {
        return activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SERVER_ERROR:
                Log.i(TAG, "SERVER ERROR");
                // getActivity() is dereferenced here, so a SERVER_ERROR or NETWORK_ERROR message
                // that arrives while activity is null ends in a NullPointerException.
                Toast.makeText(getActivity(), getActivity().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                break;
            case LIKE_NOT_SENT:
                Log.i(TAG, "LIKE NOT SENT");
                break;
            case LIKE_SENT:
                Log.i(TAG, "LIKE SENT");
                Log.i(TAG, "Person Id in Handler = " + (BigInteger)msg.obj);
                // msg.obj must be the person's BigInteger id, because the cast throws
                // ClassCastException otherwise. The open here is paired with the close two lines
                // below in the same case, so every database branch leaves the manager as it found
                // it.
                database = DatabaseManager.getInstance().openDatabase();
                peopleSeenDAO = new PeopleSeenDAO(database, TangleApplication.getAppContext());
                peopleSeenDAO.updateLikeStatus((BigInteger) msg.obj, LIKE);
                DatabaseManager.getInstance().closeDatabase();
                break;
            case UNLIKE_NOT_SENT:
                Log.i(TAG, "UNLIKE NOT SENT");
                break;
            case UNLIKE_SENT:
                Log.i(TAG, "UNLIKE SENT");
                database = DatabaseManager.getInstance().openDatabase();
                peopleSeenDAO = new PeopleSeenDAO(database, TangleApplication.getAppContext());
                peopleSeenDAO.updateLikeStatus((BigInteger) msg.obj, UNLIKE);
                DatabaseManager.getInstance().closeDatabase();
                break;
            case NETWORK_ERROR:
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                break;
            case MATCH_SENT:
                Log.i(TAG, "MATCH SENT");
                database = DatabaseManager.getInstance().openDatabase();
                peopleSeenDAO = new PeopleSeenDAO(database, TangleApplication.getAppContext());
                // A confirmed match removes the person's row from the seen table instead of
                // changing its like status.
                peopleSeenDAO.deletePersonSeen((BigInteger) msg.obj);
                DatabaseManager.getInstance().closeDatabase();
                break;
        }
    }

}
