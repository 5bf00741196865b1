/*
 * Keeps Facebook friend rows (id, name, surname, sex, picture) in the user_friend table over an
 * SQLiteDatabase that the caller owns. Creating a friend inserts the values, then queries by id so
 * the caller gets the row as stored. Listing reads every row, and deletion works by escaped id or
 * on the whole table. Each row becomes a FacebookFriendModel through fetchFacebookFriend, which
 * resolves columns by name.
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

import me.tangle.models.facebook.FacebookFriendModel;

public class FacebookFriendsDAO {
	/**
	 * getName makes the log tag the fully qualified class name, unlike the simple names used by
	 * the album and photo DAOs.
	 */
	private static final String TAG = FacebookFriendsDAO.class.getName();
	private AtomicInteger openCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;
	private Context mContext;

	//All columns in the table
	private String[] allColumns = {
			FacebookFriendEntry.COLUMN_NAME_ID,
			FacebookFriendEntry.COLUMN_NAME_NAME, 
			FacebookFriendEntry.COLUMN_NAME_SURNAME, 
			FacebookFriendEntry.COLUMN_NAME_SEX, 
			FacebookFriendEntry.COLUMN_NAME_PICTURE };

	public FacebookFriendsDAO(SQLiteDatabase database, Context context) {
		mDatabase = database;
		mContext = context;

	}

	/**
	 * Returns null both when insert reports -1 and when the read-back finds no row. Unlike the
	 * album DAO, nothing is logged in the second case.
	 */
	public FacebookFriendModel createFacebookFriend(String friendId,
			String friendName, String friendSurname, 
			String friendSex, String friendPhoto) {

		ContentValues values = new ContentValues();
		values.put(FacebookFriendEntry.COLUMN_NAME_ID, friendId);
		values.put(FacebookFriendEntry.COLUMN_NAME_NAME, friendName);
		values.put(FacebookFriendEntry.COLUMN_NAME_SURNAME, friendSurname);
		values.put(FacebookFriendEntry.COLUMN_NAME_SEX, friendSex);
		values.put(FacebookFriendEntry.COLUMN_NAME_PICTURE, friendPhoto);

		// Each of the five keys was put, even with a null value, so the "null" nullColumnHack
		// never takes effect.
		long insertId = mDatabase.insert(FacebookFriendEntry.TABLE_NAME,
				FacebookFriendEntry.COLUMN_NAME_NULLABLE, values);

		if (insertId == -1) {
			Log.e(TAG, "Error in insert friend in the DB!");
		} else {

			// The friend id reaches the clause through sqlEscapeString, so x'y is matched as
			// 'x''y'. A null id produces "id = null", which matches no row.
			Cursor cursor =  mDatabase.query(FacebookFriendEntry.TABLE_NAME,
					allColumns, FacebookFriendEntry.COLUMN_NAME_ID+" = "
							+ (friendId == null ? "null" : DatabaseUtils.sqlEscapeString(friendId)), null, null,
					null, null);

			if(cursor != null && cursor.moveToFirst())
			{
				FacebookFriendModel selectedFacebookFriendModel;

				selectedFacebookFriendModel = this.fetchFacebookFriend(cursor);
				// The cursor is released right after its single row has been mapped.
				cursor.close();

				return  selectedFacebookFriendModel;
			}
		}

		return null;
	}

	/**
	 * Requires a non-null model. getFriendId supplies the id, and all rows sharing it are deleted.
	 */
	public void deleteFacebookFriend(FacebookFriendModel facebookFriendModel) {
		String id = facebookFriendModel.getFriendId();
		mDatabase.delete(FacebookFriendEntry.TABLE_NAME,
				FacebookFriendEntry.COLUMN_NAME_ID+" = "
						+ (id == null ? "null" : DatabaseUtils.sqlEscapeString(id)), null);
	}

	public void deleteAllFacebookFriends() {
		// With no where clause, every friend row is deleted.
		mDatabase.delete(FacebookFriendEntry.TABLE_NAME, null, null);
	}

	/**
	 * Rows come back unordered. An empty table yields null instead of an empty list.
	 */
	public ArrayList<FacebookFriendModel> getAllFacebookFriends() {
		ArrayList<FacebookFriendModel> friendList = new ArrayList<FacebookFriendModel>();

		Cursor cursor = mDatabase.query(FacebookFriendEntry.TABLE_NAME,
				allColumns, null, null, null, null, null);

		if(cursor != null && cursor.moveToFirst())
		{
			// isAfterLast turns true after moveToNext steps past the final row, which ends the
			// walk.
			while (!cursor.isAfterLast()) {
				FacebookFriendModel item = fetchFacebookFriend(cursor);

				friendList.add(item);

				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}else
			return null;

		return friendList;




	}

	/**
	 * Maps the current row without advancing the cursor. If any projected column is absent, the
	 * caught IllegalArgumentException makes the result null.
	 */
	private FacebookFriendModel fetchFacebookFriend(Cursor cursor) {

		FacebookFriendModel friendModel = null;

		try
		{ 
		    int idIndex = cursor.getColumnIndexOrThrow(FacebookFriendEntry.COLUMN_NAME_ID);
		    int nameIndex = cursor.getColumnIndexOrThrow(FacebookFriendEntry.COLUMN_NAME_NAME);
		    int surnameIndex = cursor.getColumnIndexOrThrow(FacebookFriendEntry.COLUMN_NAME_SURNAME);
		    int sexIndex = cursor.getColumnIndexOrThrow(FacebookFriendEntry.COLUMN_NAME_SEX);
		    int pictureIndex = cursor.getColumnIndexOrThrow(FacebookFriendEntry.COLUMN_NAME_PICTURE);

		    
			friendModel = new FacebookFriendModel();

			friendModel.setFriendId(cursor.getString(idIndex));
			friendModel.setFriendName(cursor.getString(nameIndex));
			friendModel.setFriendSurname(cursor.getString(surnameIndex));
			friendModel.setFriendSex(cursor.getString(sexIndex));
			friendModel.setFriendPicture(cursor.getString(pictureIndex));
			
			return friendModel;
			 
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/* Inner class that defines the table contents */
    public static abstract class FacebookFriendEntry implements BaseColumns {
        /**
         * These names, plus _id from BaseColumns, are what every query and insert in this class
         * uses for the user_friend table.
         */
        public static final String TABLE_NAME = "user_friend";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_SURNAME = "surname";
        public static final String COLUMN_NAME_SEX = "sex";
        public static final String COLUMN_NAME_PICTURE = "picture";
        public static final String COLUMN_NAME_NULLABLE = "null";
    }

}
