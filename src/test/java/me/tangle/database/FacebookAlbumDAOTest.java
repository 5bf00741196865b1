/*
 * Exercises FacebookAlbumDAO directly on a DbHelper database built for a plain Application. An
 * empty table reads as null rather than an empty list, and created albums come back with their
 * fields. Deleting one album removes only that row, and deleteAllFacebookAlbums brings the read
 * back to null.
 */
package me.tangle.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.tangle.database.dao.FacebookAlbumDAO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookAlbumDAOTest {

	@Test
	public void albumsRoundTripAndEmptyTableReadsAsNull() {
		Application context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		FacebookAlbumDAO dao = new FacebookAlbumDAO(db, context);
		// Callers of getAllFacebookAlbums must handle null, not an empty list, when there are no
		// rows.
		assertNull(dao.getAllFacebookAlbums());

		// The id contains an apostrophe, so the insert has to accept quoting characters in its
		// values.
		assertEquals("Trip", dao.createFacebookAlbum("it's", "Trip", "p1", "http://x/p1", "normal", "3").getName());
		dao.createFacebookAlbum("a2", "Profile", "p2", "http://x/p2", "profile", "1");
		assertEquals(2, dao.getAllFacebookAlbums().size());

		// Removing the first album read leaves only the second one, which the next read then
		// returns first.
		dao.deleteFacebookAlbum(dao.getAllFacebookAlbums().get(0));
		assertEquals("a2", dao.getAllFacebookAlbums().get(0).getId());
		dao.deleteAllFacebookAlbums();
		assertNull(dao.getAllFacebookAlbums());
	}
}
