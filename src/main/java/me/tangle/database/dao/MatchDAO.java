/*
 * Reads and writes rows of the match table through a SQLiteDatabase that the caller supplies and
 * keeps open; this class never opens or closes it. createMatch inserts a row, then queries it back
 * by id. getAllMatches walks every row. Both build models through fetchMatch. The delete methods
 * remove one row by id, or every row. MatchEntry holds the table and column names that all queries
 * share.
 */
package me.tangle.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangle.models.MatchModel;
import me.tangle.models.facebook.FacebookPhotoModel;

public class MatchDAO {
    private static final String TAG = MatchDAO.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private Context mContext;
    private AtomicInteger openCounter = new AtomicInteger();
    /**
     * fetchMatch looks up four of these columns by name, so each query must project them or every
     * model comes back null.
     */
    private String[] allColumns = {
            MatchEntry.COLUMN_NAME_ID,
            MatchEntry.COLUMN_NAME_USER_ID,
            MatchEntry.COLUMN_NAME_NAME,
            MatchEntry.COLUMN_NAME_AGE,
            MatchEntry.COLUMN_NAME_ABOUTME,
            MatchEntry.COLUMN_NAME_PROFILE_PHOTO
    };

    public MatchDAO(SQLiteDatabase database, Context context) {
        mDatabase = database;
        mContext = context;
    }

    public MatchModel createMatch(String id, int width, int height, String source) {
        ContentValues values = new ContentValues();
        values.put(MatchEntry.COLUMN_NAME_ID, id);
        values.put(MatchEntry.COLUMN_NAME_PROFILE_PHOTO, source);
        MatchModel match = null;
        // The nullColumnHack argument only matters when values is empty, which never happens here
        // because id and photo source are always put.
        long insertId = mDatabase.insert(MatchEntry.TABLE_NAME, MatchEntry.COLUMN_NAME_NULLABLE, values);
        // insert reports failure as -1 instead of throwing, so the caller gets null and no
        // read-back query runs.
        if (insertId == -1){
            match = null;
        }else {
            Cursor cursor = mDatabase.query(MatchEntry.TABLE_NAME,
                    allColumns, MatchEntry.COLUMN_NAME_ID + " = ?", new String[]{id},
                    null, null, null);
            // If several rows share this id, only the first one the query returns becomes the
            // model.
            cursor.moveToFirst();
            match = fetchMatch(cursor);
            cursor.close();
        }
        return match;
    }

    public void deleteFacebookPicture(FacebookPhotoModel picture) {
        String id = picture.getFacebookId();
        // Removes every row whose id column equals the picture's Facebook id; if none match,
        // nothing is deleted and no error is raised.
        mDatabase.delete(MatchEntry.TABLE_NAME, MatchEntry.COLUMN_NAME_ID + " = ?", new String[]{id});
    }

    public void deleteAllFacebookPictures() {
        // A null where clause makes SQLite delete all rows in the table.
        mDatabase.delete(MatchEntry.TABLE_NAME, null, null);
    }

    public ArrayList<MatchModel> getAllMatches() {
        ArrayList<MatchModel> matches = new ArrayList<>();
        Cursor cursor = mDatabase.query(MatchEntry.TABLE_NAME,
                allColumns, null, null,
                null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MatchModel match = fetchMatch(cursor);
            matches.add(match);
            cursor.moveToNext();
        }
        cursor.close();
        return matches;
    }

    /**
     * Reads the row the cursor already points at without moving it. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is absent; that is caught and null is returned, so
     * getAllMatches can add null entries to its list.
     */
    private MatchModel fetchMatch(Cursor cursor) {
        MatchModel match = null;
        try {
            int indexMatchId = cursor.getColumnIndexOrThrow(MatchEntry.COLUMN_NAME_ID);
            int indexMatchUserId = cursor.getColumnIndexOrThrow(MatchEntry.COLUMN_NAME_USER_ID);
            int indexMatchName = cursor.getColumnIndexOrThrow(MatchEntry.COLUMN_NAME_NAME);
            int indexMatchAge = cursor.getColumnIndexOrThrow(MatchEntry.COLUMN_NAME_AGE);
            match = new MatchModel();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return match;
    }

    /**
     * Besides these names, BaseColumns also provides the _ID and _COUNT constants.
     */
    public static abstract class MatchEntry implements BaseColumns {
        public static final String TABLE_NAME = "match";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_AGE = "age";
        public static final String COLUMN_NAME_GENDER = "gender";
        public static final String COLUMN_NAME_LOOKING_FOR = "looking_for";
        public static final String COLUMN_NAME_FACEBOOK_ID = "facebook_id";
        public static final String COLUMN_NAME_PROFILE_PHOTO = "photo_source";
        public static final String COLUMN_NAME_ABOUTME = "about_me";
        public static final String COLUMN_NAME_NULLABLE = "null";
    }
}
