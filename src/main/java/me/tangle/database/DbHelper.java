/*
 * Builds the schema of the app's local SQLite file "Tangle.db" and runs its lifecycle through
 * SQLiteOpenHelper. Table and column names come from the entry classes nested in the DAOs. They
 * are joined with the type constants into CREATE and DROP statements when the class loads. The
 * framework calls onCreate when the file is first opened and onUpgrade when DATABASE_VERSION is
 * above the stored version. An upgrade drops the four tables onCreate builds and recreates them
 * empty, so stored rows do not survive a version change.
 */
package me.tangle.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import me.tangle.database.dao.FacebookAlbumDAO;
import me.tangle.database.dao.FacebookInterestDAO;
import me.tangle.database.dao.FacebookPhotoDAO;

public class DbHelper extends SQLiteOpenHelper {

	// SQL Data Types
	private static final String TEXT_TYPE = " TEXT";
	private static final String BLOB_TYPE = " BLOB";
	private static final String INT_TYPE = " INTEGER";
	/**
	 * SHORT is not an SQLite storage class; by SQLite's affinity rules a column declared this way
	 * gets NUMERIC affinity.
	 */
	private static final String SHORT_TYPE = " SHORT";
	private static final String REAL_TYPE = " REAL";
	/**
	 * SQLite has no separate date-time storage class, so date values declared with this constant
	 * are stored as text.
	 */
	private static final String DATETIME_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";

	/**
	 * Like the type constants, these start with a space, so after concatenation a column reads
	 * "_id INTEGER PRIMARY KEY".
	 */
	private static final String PRIMARY_KEY = " PRIMARY KEY";
	private static final String AUTO_INCREMENT = " AUTOINCREMENT";

	private static DbHelper dbInstance;
	private static SQLiteOpenHelper databaseHelper;

	private static final String TAG = DbHelper.class.getSimpleName();

	/**
	 * Raising this makes the framework call onUpgrade on the next open, which recreates the tables
	 * and loses their rows. Lowering it below an installed version leads to onDowngrade instead.
	 */
	public static final int DATABASE_VERSION = 3;
	// The name of the database
	private static final String DATABASE_NAME = "Tangle.db";
	private Context mContext;

	// SQL statements for creating TABLE id type TEXT for FacebookAlbumEntry
	private static final String SQL_CREATE_ENTRIES_ALBUMS = "CREATE TABLE "
			+ FacebookAlbumDAO.FacebookAlbumEntry.TABLE_NAME + " ("
			+ FacebookAlbumDAO.FacebookAlbumEntry._ID + INT_TYPE + PRIMARY_KEY
			+ COMMA_SEP + FacebookAlbumDAO.FacebookAlbumEntry.COLUMN_NAME_ID + TEXT_TYPE
			+ COMMA_SEP + FacebookAlbumDAO.FacebookAlbumEntry.COLUMN_NAME_NAME + TEXT_TYPE
			+ COMMA_SEP + FacebookAlbumDAO.FacebookAlbumEntry.COLUMN_NAME_COVER_ID + TEXT_TYPE
			+ COMMA_SEP + FacebookAlbumDAO.FacebookAlbumEntry.COLUMN_NAME_COVER_SOURCE + TEXT_TYPE
			+ COMMA_SEP + FacebookAlbumDAO.FacebookAlbumEntry.COLUMN_NAME_TYPE + TEXT_TYPE
			+ COMMA_SEP + FacebookAlbumDAO.FacebookAlbumEntry.COLUMN_NAME_NUMBER + TEXT_TYPE
			+ " )";

	/**
	 * The album statement above expands to "CREATE TABLE user_album (_id INTEGER PRIMARY KEY,id
	 * TEXT,name TEXT,cover_photo_id TEXT,cover_photo_source TEXT,type TEXT,count TEXT )". An
	 * INTEGER PRIMARY KEY aliases the rowid, so SQLite fills _id when an insert leaves it out.
	 */
	private static final String SQL_DELETE_ENTRIES_ALBUMS = "DROP TABLE IF EXISTS "
			+ FacebookAlbumDAO.FacebookAlbumEntry.TABLE_NAME;

	// SQL statements for creating TABLE id type TEXT for FacebookPictureEntry
	private static final String SQL_CREATE_ENTRIES_PICTURES = "CREATE TABLE "
			+ FacebookPhotoDAO.FacebookPictureEntry.TABLE_NAME + " ("
			+ FacebookPhotoDAO.FacebookPictureEntry._ID + INT_TYPE + PRIMARY_KEY + COMMA_SEP
			+ FacebookPhotoDAO.FacebookPictureEntry.COLUMN_NAME_FACEBOOK_ID + TEXT_TYPE
			+ COMMA_SEP + FacebookPhotoDAO.FacebookPictureEntry.COLUMN_NAME_WIDTH + INT_TYPE
			+ COMMA_SEP + FacebookPhotoDAO.FacebookPictureEntry.COLUMN_NAME_HEIGHT + INT_TYPE
			+ COMMA_SEP + FacebookPhotoDAO.FacebookPictureEntry.COLUMN_NAME_SOURCE + TEXT_TYPE
			+ COMMA_SEP + FacebookPhotoDAO.FacebookPictureEntry.COLUMN_NAME_SEQUENCE + INT_TYPE
			+ " )";

	/**
	 * IF EXISTS lets the drop succeed even when the table was never created, so onUpgrade does not
	 * fail on a partial schema.
	 */
	private static final String SQL_DELETE_ENTRIES_PICTURES = "DROP TABLE IF EXISTS "
			+ FacebookPhotoDAO.FacebookPictureEntry.TABLE_NAME;

	// SQL statements for creating TABLE id type TEXT for FacebookInterestEntry
	private static final String SQL_CREATE_ENTRIES_INTERESTS = "CREATE TABLE "
			+ FacebookInterestDAO.FacebookInterestEntry.TABLE_NAME + " ("
			+ FacebookInterestDAO.FacebookInterestEntry._ID + INT_TYPE + PRIMARY_KEY + COMMA_SEP
			+ FacebookInterestDAO.FacebookInterestEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP
			+ FacebookInterestDAO.FacebookInterestEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
			+ FacebookInterestDAO.FacebookInterestEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP
			+ FacebookInterestDAO.FacebookInterestEntry.COLUMN_NAME_SOURCE + TEXT_TYPE
			+ " )";

	private static final String SQL_DELETE_ENTRIES_INTERESTS = "DROP TABLE IF EXISTS "
			+ FacebookInterestDAO.FacebookInterestEntry.TABLE_NAME;

	// SQL statements for creating TABLE for people seen
	private static final String SQL_CREATE_ENTRIES_PEOPLE_SEEN = "CREATE TABLE people_seen ("
			+ "_id" + INT_TYPE + PRIMARY_KEY + COMMA_SEP
			+ "id" + TEXT_TYPE + COMMA_SEP
			+ "liked" + INT_TYPE +
			" )";

	private static final String SQL_DELETE_ENTRIES_PEOPLE_SEEN = "DROP TABLE IF EXISTS people_seen";

	// SQL statements for creating TABLE for matches
	private static final String SQL_CREATE_ENTRIES_MATCHES = "CREATE TABLE match ("
			+ "_id" + INT_TYPE + PRIMARY_KEY + COMMA_SEP
			+ "user_id" + TEXT_TYPE + COMMA_SEP +
			" )";

	private static final String SQL_DELETE_ENTRIES_MATCHES = "DROP TABLE IF EXISTS match";

	// SQL statements for creating TABLE for locations
	private static final String SQL_CREATE_ENTRIES_LOCATION = "CREATE TABLE location ("
			+ "_id" + INT_TYPE + PRIMARY_KEY + COMMA_SEP
			+ "latitude" + REAL_TYPE + COMMA_SEP
			+ "longitude" + REAL_TYPE + COMMA_SEP
			+ "accuracy" + INT_TYPE + COMMA_SEP
			+ "datetime" + TEXT_TYPE +
			" )";

	/**
	 * Location rows keep latitude and longitude as REAL, accuracy as INTEGER and the timestamp as
	 * text in the datetime column.
	 */
	private static final String SQL_DELETE_ENTRIES_LOCATION = "DROP TABLE IF EXISTS location";

	public DbHelper(Context context) {
		// A null CursorFactory gives the default cursor class. The name and version passed here
		// are what the framework compares with the version stored in the file when it opens it.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG, "onCreate()");
		// None of these tables references another, so the order of the CREATE statements does not
		// matter.
		db.execSQL(SQL_CREATE_ENTRIES_ALBUMS);
		db.execSQL(SQL_CREATE_ENTRIES_PICTURES);
		db.execSQL(SQL_CREATE_ENTRIES_INTERESTS);
		db.execSQL(SQL_CREATE_ENTRIES_LOCATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// Only a real version increase drops anything; when newVer is not above oldVer the method
		// returns without touching the schema.
		if (newVer > oldVer) {
			Log.i(TAG, "DATABASE onUpdate()");
			// The drops must come before onCreate, because its CREATE TABLE statements have no IF
			// NOT EXISTS and fail on a table that still exists.
			db.execSQL(SQL_DELETE_ENTRIES_ALBUMS);
			db.execSQL(SQL_DELETE_ENTRIES_PICTURES);
			db.execSQL(SQL_DELETE_ENTRIES_INTERESTS);
			db.execSQL(SQL_DELETE_ENTRIES_LOCATION);
			onCreate(db);
		}
	}

	/**
	 * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade; the versions
	 * are passed to onUpgrade unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
		Log.v(TAG, "onDowngrade()");
		onUpgrade(db, oldVer, newVer);
	}

	/**
	 * Static, so the file name is available without constructing a helper or opening the database.
	 */
	public static String getDataBaseName() {
		return DATABASE_NAME;
	}
}
