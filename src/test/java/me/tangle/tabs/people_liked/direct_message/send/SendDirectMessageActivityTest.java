/*
 * Robolectric tests of the screen that sends a paid direct message to ben. setUp stores anna's
 * like of ben in the backend and opens the screen for him with the intent extras it reads. Each
 * test types a message, taps send and confirms, with a billing purchase either set through
 * IabHelper or left out, then checks the dialog that follows and ben's chat as the backend returns
 * it. The production server URL is swapped for an unreachable one to force a failed send, and it
 * is restored before the retry.
 */
package me.tangle.tabs.people_liked.direct_message.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.math.BigInteger;

import me.tangle.MetInMilan;
import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.application.TangleApplication;
import me.tangle.inapp_billing.IabHelper;
import me.tangle.inapp_billing.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** anna, who liked ben in Milan, pays for a direct message to him. */
@RunWith(RobolectricTestRunner.class)
public class SendDirectMessageActivityTest {

	@Rule
	public final MetInMilan milan = new MetInMilan();
	private SendDirectMessageActivity screen;

	@Before
	public void setUp() throws Exception {
		// Anna's like of ben is stored first, so the backend already holds the pair when the
		// screen opens.
		milan.call("POST", "v1/users/" + milan.annaId + "/likes/" + milan.benId, milan.annaToken, "accepted", false);
		// The id goes in as a BigInteger, and the picture URL points at the test server, so the
		// screen loads the picture locally.
		Intent intent = new Intent(TangleApplication.getAppContext(), SendDirectMessageActivity.class)
				.putExtra("id", new BigInteger(milan.benId)).putExtra("first_name", "Ben")
				.putExtra("main_picture", milan.phone.server.getBaseUrl() + "graph/300211/picture");
		screen = (SendDirectMessageActivity) milan.phone.open(intent);
	}

	/** Types the message, taps send and confirms in DirectMessageConfirmDialog. */
	private void writeAndConfirm(String text) throws Exception {
		((TextView) screen.findViewById(R.id.direct_message_send_bottom_bar_edit_text)).setText(text);
		screen.findViewById(R.id.direct_message_send_bottom_bar_button).performClick();
		// The settle lets the confirm dialog appear before it is looked up as the latest dialog.
		milan.phone.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_direct_message_confirm_button2).performClick();
		milan.phone.settle();
	}

	private Dialog sendDialog() {
		// Asserts the dialog is still showing, so a caller fails here instead of reading a closed
		// dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private String sendDialogText() {
		return ((TextView) sendDialog().findViewById(R.id.dialog_direct_message_send_text)).getText().toString();
	}

	/** What ben's chat with anna holds in the backend. */
	private JSONArray bensMessages() throws Exception {
		// Read with ben's token, so it shows what he receives; an empty array means nothing
		// arrived.
		return milan.call("GET", "v1/users/" + milan.benId + "/matches/" + milan.annaId, milan.benToken)
				.getJSONObject("data").getJSONArray("chat_messages");
	}

	@Test
	public void paidMessageReachesBenAndDoneCloses() throws Exception {
		// Sets the purchase the billing helper returns, made of the product id, an order id and
		// anna's id, so confirming leads to a paid send.
		IabHelper.setTestPurchase(new Purchase("me.tangle.directmessage", "GPA.0001", milan.annaId));
		writeAndConfirm("Hi Ben, I liked you in Milan");

		assertEquals(screen.getString(R.string.direct_message_send_dialog_sent), sendDialogText());
		JSONObject sent = bensMessages().getJSONObject(0);
		assertEquals("Hi Ben, I liked you in Milan", sent.getString("message"));
		assertEquals(milan.annaId, sent.getString("sender"));

		// The done button of the sent dialog finishes the screen.
		sendDialog().findViewById(R.id.dialog_direct_message_send_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unpaidPurchaseSendsNothingAndLeavingAsks() throws Exception {
		// No purchase is set in this test, so confirming sends nothing and leaves no result dialog
		// open.
		writeAndConfirm("Hi Ben");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, bensMessages().length());

		// Back with an unsent message asks first; the screen finishes only once the positive
		// button is pressed.
		screen.onBackPressed();
		milan.phone.settle();
		assertFalse(screen.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		milan.phone.settle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theConfirmDialogIsShownAgainOnTheRecreatedScreen() throws Exception {
		((TextView) screen.findViewById(R.id.direct_message_send_bottom_bar_edit_text)).setText("Hi Ben");
		screen.findViewById(R.id.direct_message_send_bottom_bar_button).performClick();
		milan.phone.settle();
		// The recreated activity, as after a rotation, must show the confirm dialog again.
		screen = (SendDirectMessageActivity) milan.phone.recreate();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_direct_message_confirm_button2).isShown());
	}

	@Test
	public void failedSendOffersTryAgainWithoutANewPurchase() throws Exception {
		IabHelper.setTestPurchase(new Purchase("me.tangle.directmessage", "GPA.0002", milan.annaId));
		String server = RESTApiConstant.PRODUCTION_SERVER_URL;
		// Port 1 on localhost refuses the connection, so the send fails after the purchase.
		RESTApiConstant.PRODUCTION_SERVER_URL = "http://localhost:1/";
		writeAndConfirm("Hi Ben");
		// On failure the dialog shows the error text, and its button turns into retry.
		assertEquals(screen.getString(R.string.dialog_error), sendDialogText());
		assertEquals(0, bensMessages().length());

		// Restored before the retry so the second attempt reaches the test server; no new purchase
		// is set, so the retry reuses the first one.
		RESTApiConstant.PRODUCTION_SERVER_URL = server;
		TextView tryAgain = (TextView) sendDialog().findViewById(R.id.dialog_direct_message_send_button);
		assertEquals(screen.getString(R.string.button_retry), tryAgain.getText().toString());
		tryAgain.performClick();
		milan.phone.settle();
		assertEquals(screen.getString(R.string.direct_message_send_dialog_sent), sendDialogText());
		assertEquals("Hi Ben", bensMessages().getJSONObject(0).getString("message"));
	}
}
