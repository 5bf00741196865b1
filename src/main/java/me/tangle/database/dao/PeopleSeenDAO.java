/*
 * Records which users have been seen, and a like status for each, in the "people_seen" table of a
 * caller-supplied SQLiteDatabase. Rows are keyed by the user's BigInteger id stored as its decimal
 * text. createPersonSeen inserts a row and reads it back, and checkIfAlreadySeen and getLikeStatus
 * look up single rows. updateLikeStatus rewrites the status, and fetchPersonSeen maps a cursor row
 * into a PersonSeenModel wrapping a new TangleUserModel. Every lookup builds its selection by
 * concatenating the id's digits, so the same BigInteger must be used for writing and reading a
 * user.
 */
package me.tangle.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;

import me.tangle.models.PersonSeenModel;
import me.tangle.models.TangleUserModel;

public class PeopleSeenDAO {

    private static final String TAG = PeopleSeenDAO.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private Context mContext;


    /**
     * Projection used by every query; fetchPersonSeen and getLikeStatus need both columns present.
     */
    private String[] allColumns = {
            PeopleSeenEntry.COLUMN_PERSON_ID,
            PeopleSeenEntry.COLUMN_LIKED
    };

    public PeopleSeenDAO(SQLiteDatabase database, Context context) {
        mDatabase = database;
        mContext = context;
    }


    /**
     * The id is stored as text so values beyond the range of a long survive unchanged; the result
     * is null when insert reports -1 or the re-query finds no row.
     */
    public PersonSeenModel createPersonSeen(BigInteger userId, int statusLiked) {
        Log.i(TAG, "Inside create PersonSeen");
        ContentValues values = new ContentValues();
        values.put(PeopleSeenEntry.COLUMN_PERSON_ID, userId.toString());
        values.put(PeopleSeenEntry.COLUMN_LIKED, statusLiked);
        PersonSeenModel personSeen = null;
        long insertId = mDatabase.insert(PeopleSeenEntry.TABLE_NAME, "null", values);
        if (insertId == -1) {
            Log.e(TAG, "Error in insert people in the DB!");
        } else {
            Log.i(TAG, "BELOW PEOPLE INSERT CORRECTLY!");

            Cursor cursor = mDatabase.query(PeopleSeenEntry.TABLE_NAME,
                    allColumns, PeopleSeenEntry.COLUMN_PERSON_ID + " = " + userId, null,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                personSeen = fetchPersonSeen(cursor);
                cursor.close();
            }
        }

        return personSeen;
    }

    /**
     * Removes every row carrying this id, including any duplicates.
     */
    public void deletePersonSeen(BigInteger userId) {
        mDatabase.delete(PeopleSeenEntry.TABLE_NAME, PeopleSeenEntry.COLUMN_PERSON_ID + " = " + userId, null);
    }

    public void deletePeopleSeen() {
        // A null where clause deletes all rows.
        mDatabase.delete(PeopleSeenEntry.TABLE_NAME, null, null);
    }

    /**
     * Returns null rather than an empty list when no row exists, so callers must check for null
     * before iterating.
     */
    public ArrayList<PersonSeenModel> getAllPeopleSeen() {
        Log.i(TAG, "Inside getAllPeopleSeen");
        ArrayList<PersonSeenModel> peopleSeen = new ArrayList<>();
        Cursor cursor = mDatabase.query(PeopleSeenEntry.TABLE_NAME,
                allColumns, null, null,
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                PersonSeenModel personSeen = fetchPersonSeen(cursor);
                peopleSeen.add(personSeen);
                cursor.moveToNext();
            }
            cursor.close();
            return peopleSeen;
        } else {
            return null;
        }
    }

    /**
     * Maps the current row without moving the cursor; a missing column is caught as
     * IllegalArgumentException and yields null, but stored id text that is not a valid number
     * makes the BigInteger constructor throw NumberFormatException, which is not caught here.
     */
    private PersonSeenModel fetchPersonSeen(Cursor cursor) {
        Log.i(TAG, "Inside fetchPersonSeen");
        PersonSeenModel personSeen = null;
        try {
            int indexID = cursor.getColumnIndexOrThrow(PeopleSeenEntry.COLUMN_PERSON_ID);
            int indexLIKED = cursor.getColumnIndexOrThrow(PeopleSeenEntry.COLUMN_LIKED);
            personSeen = new PersonSeenModel(new TangleUserModel());
            personSeen.setId(new BigInteger(cursor.getString(indexID)));
            Log.i(TAG, "ID Setted person Seen = " + new BigInteger(cursor.getString(indexID)));
            Log.i(TAG, "UserID inside fetch user = " + personSeen.getTangleUser().getUserId());
            cursor.getInt(indexLIKED);

            Log.i(TAG, "UserID inside fetch user = " + personSeen.getTangleUser().getUserId());

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return personSeen;
    }

    /**
     * True when at least one row matches the id; the cursor is closed on both paths before
     * returning.
     */
    public boolean checkIfAlreadySeen(BigInteger userId) {
        Log.i(TAG, "Inside checkIfAlreadySeen");
        Cursor cursor = mDatabase.query(PeopleSeenEntry.TABLE_NAME, allColumns, PeopleSeenEntry.COLUMN_PERSON_ID + "=" + userId, null, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }


    /**
     * Returns the liked value of the first matching row, or 0 when the user has no row, so an
     * unseen user and a stored status of 0 look the same to the caller.
     */
    public int getLikeStatus(BigInteger userId) {
        Log.i(TAG, "Inside getLikeStatus");
        Cursor cursor = mDatabase.query(PeopleSeenEntry.TABLE_NAME, allColumns, PeopleSeenEntry.COLUMN_PERSON_ID + "=" + userId.toString(), null, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        } else {
            PersonSeenModel personSeen = fetchPersonSeen(cursor);
            int liked = cursor.getInt(cursor.getColumnIndexOrThrow(PeopleSeenEntry.COLUMN_LIKED));
            cursor.close();
            return liked;
        }
    }


    /**
     * True only when exactly one row changed: an unknown id changes 0 rows and gives false, and
     * duplicate rows are all updated but also give false.
     */
    public boolean updateLikeStatus(BigInteger userId, int updatedStatus) {
        Log.e(TAG, "Inside updateLikeStatus()");
        ContentValues value = new ContentValues();
        value.put(PeopleSeenEntry.COLUMN_LIKED, updatedStatus);
        int changed = mDatabase.update(PeopleSeenEntry.TABLE_NAME, value, PeopleSeenEntry.COLUMN_PERSON_ID + " = " + userId, null);
        if (changed == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Contract for the table; COLUMN_PERSON_ID is the column named "id", separate from the _ID
     * column inherited from BaseColumns.
     */
    public static abstract class PeopleSeenEntry implements BaseColumns {
        public static final String TABLE_NAME = "people_seen";
        public static final String COLUMN_PERSON_ID = "id";
        public static final String COLUMN_LIKED = "liked";

    }

}
