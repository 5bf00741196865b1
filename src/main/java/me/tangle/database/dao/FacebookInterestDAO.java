/*
 * Saves and loads Facebook interest rows (id, name, type, source) in the user_interest table,
 * using an SQLiteDatabase opened and closed by the caller. An insert is followed by a query on the
 * same id, so the returned model is built from the stored row. A full read converts every row, and
 * deletes target one escaped id or the entire table. fetchFacebookInterest is the single place
 * where a cursor row becomes a FacebookInterestModel.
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

import me.tangle.models.facebook.FacebookInterestModel;

public class FacebookInterestDAO {
	private static final String TAG = FacebookInterestDAO.class.getName();
	private AtomicInteger openCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;
	private Context mContext;

	//All columns in the table
	private String[] allColumns = {
			FacebookInterestEntry.COLUMN_NAME_ID,
			FacebookInterestEntry.COLUMN_NAME_NAME, 
			FacebookInterestEntry.COLUMN_NAME_TYPE, 
			FacebookInterestEntry.COLUMN_NAME_SOURCE };

	public FacebookInterestDAO(SQLiteDatabase database, Context context) {
		mDatabase = database;
		mContext = context;
	}

	/**
	 * Gives back the stored interest, or null if the insert failed or the follow-up query found
	 * nothing for interestId.
	 */
	public FacebookInterestModel createFacebookInterest(String interestId,
			String interestName, String interestType, 
			String interestSource) {

		ContentValues values = new ContentValues();
		values.put(FacebookInterestEntry.COLUMN_NAME_ID, interestId);
		values.put(FacebookInterestEntry.COLUMN_NAME_NAME, interestName);
		values.put(FacebookInterestEntry.COLUMN_NAME_TYPE, interestType);
		// Because all four keys are present, even with null values, insert never needs its
		// nullColumnHack column.
		values.put(FacebookInterestEntry.COLUMN_NAME_SOURCE, interestSource);

		// The result is the new rowid, or -1 on an SQL error, which is handled just below.
		long insertId = mDatabase.insert(FacebookInterestEntry.TABLE_NAME,
				FacebookInterestEntry.COLUMN_NAME_NULLABLE, values);

		if (insertId == -1) {
			Log.e(TAG, "Error in insert interest in the DB!");
		} else {

			// Quoting with sqlEscapeString turns x'y into 'x''y'. A null interestId builds "id =
			// null", which SQL never matches. Duplicate ids are possible, and the first returned
			// row wins.
			Cursor cursor =  mDatabase.query(FacebookInterestEntry.TABLE_NAME,
					allColumns, FacebookInterestEntry.COLUMN_NAME_ID+" = "
							+ (interestId == null ? "null" : DatabaseUtils.sqlEscapeString(interestId)), null, null,
					null, null);

			if(cursor != null && cursor.moveToFirst())
			{
				FacebookInterestModel selectedFacebookInterestModel;

				selectedFacebookInterestModel = this.fetchFacebookInterest(cursor);
				cursor.close();

				return  selectedFacebookInterestModel;
			}
		}

		return null;
	}

	/**
	 * getInterestId is called on the model, so it must not be null. Every row with that id is
	 * deleted.
	 */
	public void deleteFacebookInterest(FacebookInterestModel facebookInterestModel) {
		String id = facebookInterestModel.getInterestId();
		mDatabase.delete(FacebookInterestEntry.TABLE_NAME,
				FacebookInterestEntry.COLUMN_NAME_ID+" = "
						+ (id == null ? "null" : DatabaseUtils.sqlEscapeString(id)), null);
	}

	public void deleteAllFacebookInterests() {
		// A null where clause clears user_interest entirely.
		mDatabase.delete(FacebookInterestEntry.TABLE_NAME, null, null);
	}

	/**
	 * Order is unspecified without ORDER BY. On an empty table the method returns null, not an
	 * empty list.
	 */
	public ArrayList<FacebookInterestModel> getAllFacebookInterests() {
		ArrayList<FacebookInterestModel> interestList = new ArrayList<FacebookInterestModel>();

		Cursor cursor = mDatabase.query(FacebookInterestEntry.TABLE_NAME,
				allColumns, null, null, null, null, null);

		if(cursor != null && cursor.moveToFirst())
		{
			while (!cursor.isAfterLast()) {
				FacebookInterestModel item = fetchFacebookInterest(cursor);

				interestList.add(item);

				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();

		}
		else return null;

		return interestList;




	}

	/**
	 * Uses the row under the cursor as is and leaves the position unchanged. A projection lacking
	 * one of the four columns ends in a caught IllegalArgumentException and a null result.
	 */
	private FacebookInterestModel fetchFacebookInterest(Cursor cursor) {

		FacebookInterestModel interestModel = null;

		try
		{ 
		    int idIndex = cursor.getColumnIndexOrThrow(FacebookInterestEntry.COLUMN_NAME_ID);
		    int nameIndex = cursor.getColumnIndexOrThrow(FacebookInterestEntry.COLUMN_NAME_NAME);
		    int typeIndex = cursor.getColumnIndexOrThrow(FacebookInterestEntry.COLUMN_NAME_TYPE);
		    int sourceIndex = cursor.getColumnIndexOrThrow(FacebookInterestEntry.COLUMN_NAME_SOURCE);

		    
		    interestModel = new FacebookInterestModel();

		    interestModel.setInterestId(cursor.getString(idIndex));
		    interestModel.setInterestName(cursor.getString(nameIndex));
		    interestModel.setInterestType(cursor.getString(typeIndex));
		    interestModel.setInterestSource(cursor.getString(sourceIndex));
			
			return interestModel;
			 
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/* Inner class that defines the table contents */
    public static abstract class FacebookInterestEntry implements BaseColumns {
        /**
         * These match the columns DbHelper creates for user_interest: _id INTEGER PRIMARY KEY,
         * then id, name, type and source as TEXT.
         */
        public static final String TABLE_NAME = "user_interest";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_NULLABLE = "null";
    }

}
