/*
 * Manages the user_picture table, where each photo row has a Facebook id, pixel size, source and a
 * sequence number that orders the pictures. Reads sort by sequence, so the lowest sequence comes
 * first and getPictureProfile returns it. MAIN (0) marks the main slot. updateMainPicture swaps
 * rows through the parking value AUX (-1), and udateSequenceNumbers renumbers rows to close the
 * gap left by a deletion. Writes check how many rows each update or delete touched and report the
 * outcome as a boolean. The caller opens and closes the database.
 */
package me.tangle.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangle.models.facebook.FacebookPhotoModel;

public class FacebookPhotoDAO {
    private static final String TAG = FacebookPhotoDAO.class.getSimpleName();
    private AtomicInteger openCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;
    private Context mContext;

    //All columns in the table
    private String[] allColumns = {
            FacebookPictureEntry.COLUMN_NAME_FACEBOOK_ID,
            FacebookPictureEntry.COLUMN_NAME_WIDTH,
            FacebookPictureEntry.COLUMN_NAME_HEIGHT,
            FacebookPictureEntry.COLUMN_NAME_SOURCE,
            FacebookPictureEntry.COLUMN_NAME_SEQUENCE};

    /**
     * Sequence value of the main picture; getPictureProfile returns this row when sequences start
     * at 0.
     */
    private static final int MAIN = 0;
    /**
     * A parking value outside the 0-based range that udateSequenceNumbers assigns.
     */
    private static final int AUX = -1;

    public FacebookPhotoDAO(SQLiteDatabase database, Context context) {
        mDatabase = database;
        mContext = context;
    }


    /**
     * Returns the model read back by Facebook id, or null when the insert fails or nothing
     * matches.
     */
    public FacebookPhotoModel createFacebookPicture(String id, int width, int height, String source, int sequence) {
        ContentValues values = new ContentValues();
        values.put(FacebookPictureEntry.COLUMN_NAME_FACEBOOK_ID, id);
        values.put(FacebookPictureEntry.COLUMN_NAME_WIDTH, width);
        values.put(FacebookPictureEntry.COLUMN_NAME_HEIGHT, height);
        values.put(FacebookPictureEntry.COLUMN_NAME_SOURCE, source);
        values.put(FacebookPictureEntry.COLUMN_NAME_SEQUENCE, sequence);


        long insertId = mDatabase.insert(FacebookPictureEntry.TABLE_NAME,
                FacebookPictureEntry.COLUMN_NAME_NULLABLE, values);

        if (insertId == -1) {
            Log.e(TAG, "Error in insert picture in the DB!");
        } else {

            Log.i(TAG, "BELOW PHOTO INSERT CORRECTLY!");

            // Several rows can share a Facebook id; the first row the query yields is returned,
            // not necessarily the new one.
            Cursor cursor = mDatabase.query(FacebookPictureEntry.TABLE_NAME,
                    allColumns, FacebookPictureEntry.COLUMN_NAME_FACEBOOK_ID + " = "
                            + (id == null ? "null" : DatabaseUtils.sqlEscapeString(id)), null, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                FacebookPhotoModel selectedFacebookPhotoModel;

                selectedFacebookPhotoModel = this.fetchFacebookPicture(cursor);
                cursor.close();

                return selectedFacebookPhotoModel;
            }
        }

        return null;
    }


    /**
     * Removes every row at that sequence. Returns true when at least one row went, and false when
     * none matched, such as an unused number. Later rows keep their numbers until
     * udateSequenceNumbers runs.
     */
    public boolean deleteFacebookPicture(int sequenceNumber) {
        int result = mDatabase.delete(FacebookPictureEntry.TABLE_NAME,
                FacebookPictureEntry.COLUMN_NAME_SEQUENCE + " = " + sequenceNumber, null);
        if (result != 0)
            return true;
        else
            return false;
    }

    public void deleteAllFacebookPictures() {
        mDatabase.delete(FacebookPictureEntry.TABLE_NAME, null, null);
    }

    public ArrayList<FacebookPhotoModel> getAllFacebookPictures() {
        ArrayList<FacebookPhotoModel> photoList = new ArrayList<FacebookPhotoModel>();

        // ORDER BY sequence is ascending, so list index 0 holds the lowest sequence. An empty
        // table returns null.
        Cursor cursor = mDatabase.query(FacebookPictureEntry.TABLE_NAME,
                allColumns, null, null, null, null, FacebookPictureEntry.COLUMN_NAME_SEQUENCE);

        if (cursor != null && cursor.moveToFirst())  //Important to add moveToFirst, otherwise it is missed the first position of the Cursor
        {
            while (!cursor.isAfterLast()) {
                FacebookPhotoModel item = fetchFacebookPicture(cursor);

                photoList.add(item);

                cursor.moveToNext();
            }
            cursor.close();
            return photoList;
        } else
            return null;
    }

    /**
     * Width, height and sequence are read with getShort, which casts the stored integer to short.
     * Values survive only within -32768..32767, so a width of 40000 would read back as -25536.
     */
    private FacebookPhotoModel fetchFacebookPicture(Cursor cursor) {

        FacebookPhotoModel photoModel = null;

        try {
            int idIndex = cursor.getColumnIndexOrThrow(FacebookPictureEntry.COLUMN_NAME_FACEBOOK_ID);
            int widthIndex = cursor.getColumnIndexOrThrow(FacebookPictureEntry.COLUMN_NAME_WIDTH);
            int heightIndex = cursor.getColumnIndexOrThrow(FacebookPictureEntry.COLUMN_NAME_HEIGHT);
            int sourceIndex = cursor.getColumnIndexOrThrow(FacebookPictureEntry.COLUMN_NAME_SOURCE);
            int sequenceIndex = cursor.getColumnIndexOrThrow(FacebookPictureEntry.COLUMN_NAME_SEQUENCE);

            photoModel = new FacebookPhotoModel();

            photoModel.setFacebookId(cursor.getString(idIndex));
            photoModel.setWidth(cursor.getShort(widthIndex));
            photoModel.setHeight(cursor.getShort(heightIndex));
            photoModel.setSource(cursor.getString(sourceIndex));
            photoModel.setSequence(cursor.getShort(sequenceIndex));

            return photoModel;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the row with the lowest sequence, or null for an empty table, and closes the cursor
     * in either case.
     */
    public FacebookPhotoModel getPictureProfile() {
        FacebookPhotoModel facebookPhotoModel = null;

        Cursor cursor = mDatabase.query(FacebookPictureEntry.TABLE_NAME,
                allColumns, null, null, null, null, FacebookPictureEntry.COLUMN_NAME_SEQUENCE);

        if (cursor != null && cursor.moveToFirst())
            facebookPhotoModel = fetchFacebookPicture(cursor);

        if (cursor != null)
            cursor.close();

        return facebookPhotoModel;
    }


    /**
     * Example with the main row at 0 and the chosen row at 3. Row 0 moves to -1, row 3 receives
     * mainPicture, then the row at -1 receives exMainPicture. If mainPicture sets sequence to
     * MAIN, parking first keeps the old main row addressable in the third step. The updates run
     * one after another with no transaction here.
     */
    public boolean updateMainPicture(ContentValues exMainPicture, ContentValues mainPicture, int sequenceNumber) {
        int result, exResult, aux;
        boolean correct_ok;

        //Move the current main picture to a temporary sequence number
        Log.e(TAG, "Inside upDateMainPicture()");

        ContentValues auxValue = new ContentValues();
        auxValue.put(FacebookPictureEntry.COLUMN_NAME_SEQUENCE, AUX);

        aux = mDatabase.update(FacebookPictureEntry.TABLE_NAME, auxValue, FacebookPictureEntry.COLUMN_NAME_SEQUENCE + " = " + MAIN, null);
        result = mDatabase.update(FacebookPictureEntry.TABLE_NAME, mainPicture, FacebookPictureEntry.COLUMN_NAME_SEQUENCE + " = " + sequenceNumber, null);
        exResult = mDatabase.update(FacebookPictureEntry.TABLE_NAME, exMainPicture, FacebookPictureEntry.COLUMN_NAME_SEQUENCE + " = " + AUX, null);


        // Each update must touch exactly one row; two rows sitting at sequence 0, for example,
        // give aux == 2 and a false return.
        if (result != 1 || exResult != 1 || aux != 1) {
            correct_ok = false;
            Log.e(TAG, "ERROR in some query of Picture Update");
        } else {
            correct_ok = true;
            Log.i(TAG, "All ok! Main picture update");
        }
        return correct_ok;
    }

    /**
     * Example: after deleting sequence 1 from 0,1,2,3, the rows hold 0,2,3 and this is called with
     * 1. At i=0, row 0 is rewritten as 0. At i=1, the inner loop moves 2 to 1 and then 3 to 2,
     * which ends with i=3. The outer i++ then stops the loop, leaving 0,1,2 and returning true.
     */
    public boolean udateSequenceNumbers(int deletePictureSequenceNumber) {
        int result;
        boolean correct_ok;
        result = 1;

        Log.e(TAG, "Inside " + "udateSequenceNumbers()");

        ContentValues contentValue = new ContentValues();

        // The row count is queried again on every test, and iteration stops at the first update
        // whose count is not 1.
        for (int i = 0; i < getAllFacebookPictures().size() && result == 1; i++) {
            contentValue.put(FacebookPictureEntry.COLUMN_NAME_SEQUENCE, i);

            if (i == deletePictureSequenceNumber) {
                // Shift every following picture down by one position
                while (i < getAllFacebookPictures().size() && result == 1) {
                    contentValue.put(FacebookPictureEntry.COLUMN_NAME_SEQUENCE, i);

                    // Moves the row one position higher down into slot i. The count stays 1 only
                    // while such a row exists.
                    result = mDatabase.update(FacebookPictureEntry.TABLE_NAME, contentValue, FacebookPictureEntry.COLUMN_NAME_SEQUENCE + " = " + (i + 1), null);
                    // After the inner loop ends, the outer loop's own i++ also runs, which ends
                    // the outer loop too.
                    i++;
                }
            } else
                result = mDatabase.update(FacebookPictureEntry.TABLE_NAME, contentValue, FacebookPictureEntry.COLUMN_NAME_SEQUENCE + " = " + i, null);
        }

        // result holds the count from the last update attempted, so any value but 1 marks the step
        // where renumbering stopped.
        if (result != 1) {
            correct_ok = false;
            Log.e(TAG, "Result =" + result);
            Log.e(TAG, "ERROR in some query in UpDateSequenceNumber");
        } else {
            correct_ok = true;
            Log.i(TAG, "All ok! Sequence number update!");
        }
        return correct_ok;
    }


    /* Inner class that defines the table contents */
    public static abstract class FacebookPictureEntry implements BaseColumns {
        /**
         * With _id from BaseColumns, these names match the user_picture table DbHelper creates,
         * where width, height and sequence are INTEGER and id and source are TEXT.
         */
        public static final String TABLE_NAME = "user_picture";
        public static final String COLUMN_NAME_FACEBOOK_ID = "id";
        public static final String COLUMN_NAME_NULLABLE = "null";
        public static final String COLUMN_NAME_WIDTH = "width";
        public static final String COLUMN_NAME_HEIGHT = "height";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_SEQUENCE = "sequence";
    }
}
