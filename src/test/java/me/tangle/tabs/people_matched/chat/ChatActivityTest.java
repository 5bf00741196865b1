/*
 * Robolectric tests of the chat screen between two matched users. setUp makes the match with one
 * like from each side and gives anna's Facebook user a first photo served by the test server. Each
 * test then writes ben's messages to the backend with past times, opens the chat with the intent
 * extras it reads, and checks the adapter, the visible panels and the backend history. The
 * production server URL is pointed at an unreachable port to test a failed send and opening the
 * chat offline.
 */
package me.tangle.tabs.people_matched.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.Date;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.application.TangleApplication;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.DateTimeUtility;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** anna chats with ben, whom she matched in Milan. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();

	@Before
	public void setUp() throws Exception {
		milan.benLikesAnna();
		// With ben's like first and anna's second, the pair is matched before any chat opens.
		milan.call("POST", "v1/users/" + milan.annaId + "/likes/" + milan.benId, milan.annaToken, "accepted", false);
		FacebookPhotoModel photo = new FacebookPhotoModel();
		photo.setSource(milan.phone.server.getBaseUrl() + "graph/300111/picture");
		// Index 0 puts the photo first in the signed-in user's photo list, and its URL is served
		// by the test server.
		TangleApplication.getTangleUser().getFacebookUser().addPhoto(0, photo);
	}

	private ChatActivity openChat() throws Exception {
		Intent intent = new Intent(TangleApplication.getAppContext(), ChatActivity.class)
				.putExtra("recipient_id", new BigInteger(milan.benId)).putExtra("recipient_firstname", "Ben")
				.putExtra("recipient_picture", milan.phone.server.getBaseUrl() + "graph/300211/picture")
				.putExtra("position", 0).putExtra(ChatActivity.MATCH_TIME, new Date());
		return (ChatActivity) milan.phone.open(intent);
	}

	private void benWrites(String text, long agoMs) throws Exception {
		// The datetime is now minus agoMs, so 600000 is ten minutes ago and 300000 is five minutes
		// ago.
		milan.call("POST", "v1/users/" + milan.benId + "/matches/" + milan.annaId, milan.benToken, "message", text,
				"datetime", DateTimeUtility.getDateTimeZone(System.currentTimeMillis() - agoMs));
	}

	private JSONArray history() throws Exception {
		// Read with anna's token. As the assertions show, index 0 is the newest message, the
		// reverse of the chat adapter's order.
		return milan.call("GET", "v1/users/" + milan.annaId + "/matches/" + milan.benId, milan.annaToken)
				.getJSONObject("data").getJSONArray("chat_messages");
	}

	private void send(ChatActivity chat, String text) throws Exception {
		((TextView) chat.findViewById(R.id.chat_bottom_bar_edit_text)).setText(text);
		chat.findViewById(R.id.chat_bottom_bar_button).performClick();
		// The settle lets the send finish before the caller checks the adapter and the backend.
		milan.phone.settle();
	}

	@Test
	public void historyOldestOnTopThenASentMessageReachesBen() throws Exception {
		benWrites("Hi Anna", 600000);
		benWrites("Climbing on Sunday?", 300000);
		ChatActivity chat = openChat();

		// Both of ben's messages appear oldest first: the ten-minute-old one at 0 and the
		// five-minute-old one at 1.
		assertEquals(2, chat.getAdapter().getCount());
		assertEquals("Hi Anna", chat.getAdapter().getItem(0).getMessage());
		assertEquals("Climbing on Sunday?", chat.getAdapter().getItem(1).getMessage());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_match_time_no_messages).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_progress_bar).getVisibility());

		send(chat, "Yes, see you there");
		// The sent message is appended at index 2 and is marked sent once the backend has it.
		assertEquals(3, chat.getAdapter().getCount());
		assertTrue(chat.getAdapter().getItem(2).getIsSent());
		assertEquals("Yes, see you there", history().getJSONObject(0).getString("message"));
		assertEquals(milan.annaId, history().getJSONObject(0).getString("sender"));
	}

	@Test
	public void emptyChatShowsTheMatchTimePanel() throws Exception {
		ChatActivity chat = openChat();
		assertEquals(0, chat.getAdapter().getCount());
		// With no messages the match panel shows instead, naming ben.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_match_time_no_messages).getVisibility());
		assertEquals("Ben", ((TextView) chat.findViewById(R.id.match_time_person_matched_name)).getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_progress_bar).getVisibility());
	}

	@Test
	public void sendWithoutServerIsMarkedFailedAndRetryDeliversIt() throws Exception {
		benWrites("Hi Anna", 600000);
		ChatActivity chat = openChat();
		String server = RESTApiConstant.PRODUCTION_SERVER_URL;
		// Port 1 on localhost refuses the connection, so this send fails.
		RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:1/";
		send(chat, "Are you there?");

		ChatMessageModel failed = chat.getAdapter().getItem(1);
		assertTrue(failed.getErrorOccurred());
		assertEquals(chat.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// A fresh row is built for position 1 to check the error icon on it.
		View row = chat.getAdapter().getView(1, null, null);
		View error = row.findViewById(R.id.chat_message_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// Only ben's message reached the backend.
		assertEquals(1, history().length());

		// Restored before the retry. Clicking the error icon asks to resend, and the positive
		// button sends the message again.
		RESTApiConstant.PRODUCTION_SERVER_URL = server;
		error.performClick();
		milan.phone.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		milan.phone.settle();
		// The same model object is marked sent; no new row is added.
		assertTrue(failed.getIsSent());
		assertEquals(2, history().length());
		assertEquals("Are you there?", history().getJSONObject(0).getString("message"));
	}

	@Test
	public void chatOpenedWithoutServerShowsTheOfflineBanner() throws Exception {
		// Set before the chat opens, so the very first load already fails.
		RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:1/";
		ChatActivity chat = openChat();
		// The offline banner shows, and the loading spinner is hidden even though loading failed.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.no_connection).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_progress_bar).getVisibility());
	}
}
