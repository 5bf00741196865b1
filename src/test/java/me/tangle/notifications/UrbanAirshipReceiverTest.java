/*
 * Feeds pushes into the app through Urban Airship's PushManager and follows the notification each
 * one posts. The MetInMilan rule supplies the users anna and ben, their tokens, a phone with a
 * test server and a call helper for the backend API. push builds the extras a push carries, lets
 * the picture fetch finish and expects exactly one notification. open fires the notification's
 * content intent and opens the activity it started, and next reads the following started activity.
 * Some tests first set up backend state through call, such as a like or a message, so the opened
 * screen has data to show.
 */
package me.tangle.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.urbanairship.push.PushManager;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.people_matched.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ben's pushes reach anna as Urban Airship delivers them; each notification opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class UrbanAirshipReceiverTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	/**
	 * Also cast to Application below, to read started activities through its shadow.
	 */
	private final Context app = TangleApplication.getAppContext();

	/** Delivers a push from ben and gives the one notification it posts. */
	private Notification push(String type, String message) throws Exception {
		Bundle extras = new Bundle();
		extras.putString("type", type);
		// Sender fields: ben's user id, his name and a picture URL on the test server, so the
		// fetch done during settle goes to that server.
		extras.putString("user_id", milan.benId);
		extras.putString("name", "Ben");
		extras.putString("photo", milan.phone.server.getBaseUrl() + "graph/300211/picture");
		extras.putString("message", message);
		// deliverPush must report true for the push to count as handled.
		assertTrue(PushManager.deliverPush(app, "alert", extras));
		// The sender's picture is fetched first.
		milan.phone.settle();
		List<Notification> n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, n.size());
		return n.get(0);
	}

	/** Taps the notification and opens the screen it starts. */
	private <T extends Activity> T open(Notification n, Class<T> type) throws Exception {
		n.contentIntent.send();
		Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
		// The started intent is checked against the expected class before it is opened, so a wrong
		// target fails here rather than at the cast.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return type.cast(milan.phone.open(intent));
	}

	private Intent next() {
		return shadowOf((android.app.Application) app).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject annaGets(String what) throws Exception {
		// Reads one of anna's resources with her own token and returns the data object of the
		// answer.
		return milan.call("GET", "v1/users/" + milan.annaId + "/" + what, milan.annaToken).getJSONObject("data");
	}

	/**
	 * The notification text and the name on the opened profile must both start with Ben.
	 */
	@Test
	public void walkedPastOpensBensProfile() throws Exception {
		Notification n = push("walking_past", null);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Ben"));
		assertTrue(text(open(n, PersonSeenProfileActivity.class), R.id.person_seen_profile_name).startsWith("Ben"));
	}

	/**
	 * The message button opens the chat with Ben in its title; a second match screen is then
	 * opened from the same pending intent to test the other button.
	 */
	@Test
	public void matchOpensTheMatchScreenWithChatAndKeepPlaying() throws Exception {
		Notification n = push("match", null);
		MatchActivity match = open(n, MatchActivity.class);
		assertEquals("Ben", text(match, R.id.person_matched_name));
		match.findViewById(R.id.match_button_message).performClick();
		assertEquals("Ben", text(milan.phone.open(next()), R.id.actionbar_chat_title));
		// Keeping playing only finishes, back to the screen below.
		match = (MatchActivity) milan.phone.open(shadowOf(n.contentIntent).getSavedIntent());
		match.findViewById(R.id.match_button_keep_playing).performClick();
		assertTrue(match.isFinishing());
		// Finishing starts nothing, so the next started activity is null.
		assertEquals(null, next());
	}

	/**
	 * Ben likes anna, anna posts her like with accepted set to false and ben writes one message,
	 * so the chat notification opens a chat listing exactly one message.
	 */
	@Test
	public void chatMessageOpensTheChat() throws Exception {
		milan.benLikesAnna();
		milan.call("POST", "v1/users/" + milan.annaId + "/likes/" + milan.benId, milan.annaToken, "accepted", false);
		milan.call("POST", "v1/users/" + milan.benId + "/matches/" + milan.annaId, milan.benToken, "message", "Hi Anna", "datetime", "2026-01-01 10:00:00");
		ChatActivity chat = open(push("chat", null), ChatActivity.class);
		assertEquals("Ben", text(chat, R.id.actionbar_chat_title));
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter().getCount());
	}

	/** Ben liked anna and wrote her a paid direct message. */
	private ReceivedDirectMessageActivity directMessage() throws Exception {
		milan.benLikesAnna();
		// Unlike the chat test, anna has not liked back here, and the message carries an order_id.
		milan.call("POST", "v1/users/" + milan.benId + "/matches/" + milan.annaId, milan.benToken, "message", "Climbing?", "order_id", "o1", "datetime", "2026-01-01 10:00:00");
		ReceivedDirectMessageActivity dm = open(push("direct_message", "Climbing?"), ReceivedDirectMessageActivity.class);
		assertEquals("Climbing?", text(dm, R.id.direct_message_received_direct_message));
		return dm;
	}

	/**
	 * Choosing chat starts ChatActivity and must create a match, so ben is the first entry of
	 * anna's matches.
	 */
	@Test
	public void directMessageChatMakesTheMatch() throws Exception {
		directMessage().findViewById(R.id.direct_message_received_button_chat).performClick();
		milan.phone.settle();
		assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(milan.benId, annaGets("matches").getJSONArray("matches").getJSONObject(0).getString("user_id"));
	}

	/**
	 * Not interested returns to Home and leaves anna with neither a match nor a card for ben.
	 */
	@Test
	public void directMessageNotInterestedHidesBenWithoutAMatch() throws Exception {
		directMessage().findViewById(R.id.direct_message_received_button_notinterested).performClick();
		milan.phone.settle();
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(0, annaGets("matches").getJSONArray("matches").length());
		assertEquals(0, annaGets("cards").getJSONArray("cards").length());
	}

	@Test
	public void updateOpensThePlayStore() throws Exception {
		// Only the saved intent of the notification is inspected; nothing is started.
		Intent store = shadowOf(push("update", null).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=me.tangle", store.getDataString());
	}
}
