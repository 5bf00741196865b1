/*
 * Keeps the device's latest location in the "location" table of a caller-supplied SQLiteDatabase
 * and reads it back as LocationModel objects. createUserLocation empties the table, inserts
 * latitude, longitude, accuracy and a timestamp, then queries the new row by its _ID. It maps that
 * row through fetchUserLocation, the same mapper getAllUserLocations applies to each row in turn.
 * The caller owns the database handle and must have it open before any call, and UserLocationEntry
 * holds the table and column names every statement here is built from.
 */
package me.tangle.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import me.tangle.models.LocationModel;
import me.tangle.utility.DateTimeUtility;

public class LocationDAO {
    private static final String TAG = LocationDAO.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private Context mContext;

    /**
     * Projection shared by both queries; _ID is not in it, so a mapped model gets an id only in
     * createUserLocation, taken from the insert result.
     */
    private String[] allColumns = {
            UserLocationEntry.COLUMN_NAME_LATITUDE,
            UserLocationEntry.COLUMN_NAME_LONGITUDE,
            UserLocationEntry.COLUMN_NAME_ACCURACY,
            UserLocationEntry.COLUMN_NAME_DATETIME
    };

    public LocationDAO(SQLiteDatabase database, Context context){
        mDatabase = database;
        mContext = context;
    }

    /**
     * Returns null when the insert reports -1 or the re-query finds no row, otherwise a model
     * carrying the new row ID; because every row is deleted first, a successful call leaves
     * exactly one row in the table.
     */
    public LocationModel createUserLocation(Location loc) {
        deleteAllLocations();
        ContentValues values = new ContentValues();
        values.put(UserLocationEntry.COLUMN_NAME_LATITUDE, loc.getLatitude());
        values.put(UserLocationEntry.COLUMN_NAME_LONGITUDE, loc.getLongitude());
        values.put(UserLocationEntry.COLUMN_NAME_ACCURACY, loc.getAccuracy());
        // The stored time comes from the system clock at the moment of saving, not from the fix
        // time carried by loc.
        values.put(UserLocationEntry.COLUMN_NAME_DATETIME, DateTimeUtility.getDateTimeZone(new Date().getTime()));
        LocationModel userLocation = null;
        Log.v(TAG, "Lat = "+loc.getLatitude());
        Log.v(TAG, "Long = "+loc.getLongitude());
        Log.v(TAG, "Acc = "+loc.getAccuracy());
        Log.v(TAG, "Date = " + DateTimeUtility.getDateTimeZone(new Date().getTime()));
        // insert returns the new row ID, or -1 on error, which is what the branch below tests.
        long insertId = mDatabase.insert(UserLocationEntry.TABLE_NAME, UserLocationEntry.COLUMN_NAME_NULLABLE, values);
        if(insertId == -1){
            Log.i(TAG, "InsertId = -1! ERROR in insert!");
        }else {
            Log.i(TAG, "InsertId = "+insertId);

            // The numeric row ID is written straight into the selection; matching on _ID relies on
            // the column UserLocationEntry inherits from BaseColumns.
            Cursor cursor = mDatabase.query(UserLocationEntry.TABLE_NAME,
                    allColumns, UserLocationEntry._ID + " = " + insertId, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Log.v(TAG, "CURSOR != NULL");
                userLocation = fetchUserLocation(cursor);
                // The id has to be set by hand because the projection does not read _ID.
                userLocation.setId(insertId);
                cursor.close();
            } else {
                Log.e(TAG, "CURSOR == NULL! ERROR!");
            }
        }
        return userLocation;
    }

    /**
     * Removes only the row whose _ID equals the model's id, which createUserLocation fills in from
     * the insert.
     */
    public void deleteUserLocation(LocationModel userLocation) {
        long id = userLocation.getId();
        mDatabase.delete(UserLocationEntry.TABLE_NAME, UserLocationEntry._ID + " = " + id, null);
    }
    public void deleteAllLocations(){
        Log.v(TAG, "Inside Delete AllUserlocation");
        // The where clause "1" is always true, so every row is removed.
        mDatabase.delete(UserLocationEntry.TABLE_NAME, "1", null);
    }

    /**
     * Returns null rather than an empty list when the query yields no rows, so callers must check
     * for null before iterating.
     */
    public ArrayList<LocationModel> getAllUserLocations() {
        ArrayList<LocationModel> userLocations = new ArrayList<>();
        Cursor cursor = mDatabase.query(UserLocationEntry.TABLE_NAME,
                allColumns, null, null,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                LocationModel userLocation = fetchUserLocation(cursor);
                userLocations.add(userLocation);
                cursor.moveToNext();
            }
            cursor.close();
            return userLocations;
        }else{
            return null;
        }
    }

    /**
     * Maps the row the cursor currently points at without moving it, so the caller advances the
     * cursor; if a column is missing from the projection, getColumnIndexOrThrow throws
     * IllegalArgumentException, which is caught here so the method returns null.
     */
    private LocationModel fetchUserLocation(Cursor cursor) {
        LocationModel userLocation = null;
        try{
            int indexLatitude = cursor.getColumnIndexOrThrow(UserLocationEntry.COLUMN_NAME_LATITUDE);
            int indexLongitude = cursor.getColumnIndexOrThrow(UserLocationEntry.COLUMN_NAME_LONGITUDE);
            int indexAccuracy = cursor.getColumnIndexOrThrow(UserLocationEntry.COLUMN_NAME_ACCURACY);
            int indexDatetime = cursor.getColumnIndexOrThrow(UserLocationEntry.COLUMN_NAME_DATETIME);

            userLocation = new LocationModel();
            userLocation.setLatitude(cursor.getDouble(indexLatitude));
            userLocation.setLongitude(cursor.getDouble(indexLongitude));
            // Accuracy is read as a float, the same type Location.getAccuracy() supplies on
            // insert.
            userLocation.setAccuracy(cursor.getFloat(indexAccuracy));
            userLocation.setDateTime(cursor.getString(indexDatetime));
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        return userLocation;
    }

    /**
     * Contract for the table; BaseColumns contributes _ID, and COLUMN_NAME_NULLABLE is the
     * null-column argument handed to insert.
     */
    public static abstract class UserLocationEntry implements BaseColumns {
        public static final String TABLE_NAME = "location";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_ACCURACY = "accuracy";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_NULLABLE = "null";
    }
}
