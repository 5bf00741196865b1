/*
 * Stores and reads Facebook album rows in the user_album table through an SQLiteDatabase supplied
 * by the caller, who opens and closes it. createFacebookAlbum inserts a row built from its
 * arguments, then queries it back by id, so the returned model reflects what the table holds.
 * getAllFacebookAlbums walks every row. Both paths turn rows into models through
 * fetchFacebookAlbum, which finds columns by name. Deletes select rows by escaped id or clear the
 * whole table.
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

import me.tangle.models.facebook.FacebookAlbumModel;

public class FacebookAlbumDAO {
	private static final String TAG = FacebookAlbumDAO.class.getSimpleName();
	private AtomicInteger openCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;
	private Context mContext;

	//All columns in the table
	private String[] allColumns = {
			FacebookAlbumEntry.COLUMN_NAME_ID,
			FacebookAlbumEntry.COLUMN_NAME_NAME,
			FacebookAlbumEntry.COLUMN_NAME_COVER_ID,
			FacebookAlbumEntry.COLUMN_NAME_COVER_SOURCE,
			FacebookAlbumEntry.COLUMN_NAME_TYPE,
			FacebookAlbumEntry.COLUMN_NAME_NUMBER };

	public FacebookAlbumDAO(SQLiteDatabase database, Context context) {
		mDatabase = database;
		mContext = context;

	}

	/**
	 * Returns the stored model, or null when the insert fails or no row with this id can be read
	 * back. Every argument is stored as TEXT, pictureNumber included.
	 */
	public FacebookAlbumModel createFacebookAlbum(String id, String name, String coverId, String source, String type, String pictureNumber) {

		// ContentValues.put keeps a key even when its value is null, so these values are never
		// empty and insert never falls back to the nullColumnHack column.
		ContentValues values = new ContentValues();
		values.put(FacebookAlbumEntry.COLUMN_NAME_ID, id);
		values.put(FacebookAlbumEntry.COLUMN_NAME_NAME, name);
		values.put(FacebookAlbumEntry.COLUMN_NAME_COVER_ID, coverId);
		values.put(FacebookAlbumEntry.COLUMN_NAME_COVER_SOURCE, source);
		values.put(FacebookAlbumEntry.COLUMN_NAME_TYPE, type);
		values.put(FacebookAlbumEntry.COLUMN_NAME_NUMBER, pictureNumber);

		// insert returns the new rowid, or -1 when the statement fails; it logs the SQL error
		// rather than throwing.
		long insertId = mDatabase.insert(FacebookAlbumEntry.TABLE_NAME,
				FacebookAlbumEntry.COLUMN_NAME_NULLABLE, values);

		if (insertId == -1) {
			Log.e(TAG, "Error in insert album in the DB!");
		} else {

			Log.i(TAG, "BELOW ALBUM INSERT CORRECTLY!");

			// sqlEscapeString quotes the id and doubles inner quotes, so a'b appears as 'a''b' in
			// the clause. A null id gives "id = null", which SQL never treats as true, so nothing
			// is read back. The id column is not unique; if several rows share an id, the first
			// one the query returns is used.
			Cursor cursor =  mDatabase.query(FacebookAlbumEntry.TABLE_NAME,
					allColumns, FacebookAlbumEntry.COLUMN_NAME_ID+" = "
							+ (id == null ? "null" : DatabaseUtils.sqlEscapeString(id)), null, null,
					null, null);

			// moveToFirst is false on an empty result, which covers an id that matched nothing.
			if(cursor != null && cursor.moveToFirst())
			{
				FacebookAlbumModel selectedFacebookAlbumModel;

				selectedFacebookAlbumModel = this.fetchFacebookAlbum(cursor);
				// Closed only after fetchFacebookAlbum has read the current row.
				cursor.close();

				return  selectedFacebookAlbumModel;
			}
			else
			{
				Log.e(TAG, "Error in read album from cursor!");
			}
		}

		return null;
	}

	/**
	 * The model must be non-null, since getId is called on it. Every row carrying its escaped id
	 * is removed.
	 */
	public void deleteFacebookAlbum(FacebookAlbumModel facebookAlbumModel) {
		String id = facebookAlbumModel.getId();
		mDatabase.delete(FacebookAlbumEntry.TABLE_NAME,
				FacebookAlbumEntry.COLUMN_NAME_ID+" = "
						+ (id == null ? "null" : DatabaseUtils.sqlEscapeString(id)), null);
	}

	/**
	 * A null where clause makes delete remove all rows while leaving the table in place.
	 */
	public void deleteAllFacebookAlbums() {
		mDatabase.delete(FacebookAlbumEntry.TABLE_NAME, null, null);
	}

	/**
	 * No ORDER BY is given, so rows come in whatever order SQLite yields. An empty table returns
	 * null rather than an empty list, so callers need a null check.
	 */
	public ArrayList<FacebookAlbumModel> getAllFacebookAlbums() {
		ArrayList<FacebookAlbumModel> albumList = new ArrayList<FacebookAlbumModel>();

		Cursor cursor = mDatabase.query(FacebookAlbumEntry.TABLE_NAME,
				allColumns, null, null, null, null, null);

		if(cursor != null && cursor.moveToFirst())
		{
			// The loop ends when moveToNext passes the last row, so each row is read exactly once.
			while (!cursor.isAfterLast()) {
				FacebookAlbumModel item = fetchFacebookAlbum(cursor);

				albumList.add(item);

				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return albumList;
		}

		return null;




	}

	/**
	 * Reads the row the cursor already points at and does not move it, so the caller must position
	 * it first. Columns are found by name, so the order of allColumns does not matter. A missing
	 * column makes getColumnIndexOrThrow throw IllegalArgumentException, which is caught here and
	 * yields null.
	 */
	private FacebookAlbumModel fetchFacebookAlbum(Cursor cursor) {

		FacebookAlbumModel facebookAlbumModel = null;

		try
		{
		    int idIndex = cursor.getColumnIndexOrThrow(FacebookAlbumEntry.COLUMN_NAME_ID);
		    int nameIndex = cursor.getColumnIndexOrThrow(FacebookAlbumEntry.COLUMN_NAME_NAME);
		    int coverIdIndex = cursor.getColumnIndexOrThrow(FacebookAlbumEntry.COLUMN_NAME_COVER_ID);
		    int coverSourceIndex = cursor.getColumnIndexOrThrow(FacebookAlbumEntry.COLUMN_NAME_COVER_SOURCE);
		    int typeID = cursor.getColumnIndexOrThrow(FacebookAlbumEntry.COLUMN_NAME_TYPE);
		    int numberIndex = cursor.getColumnIndexOrThrow(FacebookAlbumEntry.COLUMN_NAME_NUMBER);


			facebookAlbumModel = new FacebookAlbumModel();

			facebookAlbumModel.setId(cursor.getString(idIndex));
			facebookAlbumModel.setName(cursor.getString(nameIndex));
			facebookAlbumModel.setCoverPhotoId(cursor.getString(coverIdIndex));
			facebookAlbumModel.setAlbumCoverSource(cursor.getString(coverSourceIndex));
			facebookAlbumModel.setType(cursor.getString(typeID));
			// The count column is TEXT, so the number comes back as a string such as "12".
			facebookAlbumModel.setPictureNumber(cursor.getString(numberIndex));

			return facebookAlbumModel;
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/* Inner class that defines the table contents */
    public static abstract class FacebookAlbumEntry implements BaseColumns {
        /**
         * With _id from BaseColumns, these names form the user_album table that DbHelper creates.
         * Renaming one here changes both the schema and every query.
         */
        public static final String TABLE_NAME = "user_album";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_COVER_ID = "cover_photo_id";
        public static final String COLUMN_NAME_COVER_SOURCE = "cover_photo_source";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_NUMBER = "count";
        /**
         * Passed to insert as the nullColumnHack column name.
         */
        public static final String COLUMN_NAME_NULLABLE = "null";
    }
}
