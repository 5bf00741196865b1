/*
 * Checks that HandlerUtility queues messages on the handler instead of delivering them at once,
 * fills what, obj, arg1 and arg2 from its overloads, and ignores a null handler without throwing.
 */
package me.tangle.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerUtilityTest {

	@Test
	public void messagesAreQueuedWithTheirPayloads() {
		final List<Message> received = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles it once handleMessage returns,
				// which would clear the fields checked later.
				Message copy = new Message();
				copy.copyFrom(msg);
				received.add(copy);
			}
		};

		HandlerUtility.sendMessage(handler, 1);
		// An Integer, like LogOutTask's completion flag, is read from obj and from arg1.
		HandlerUtility.sendMessage(handler, 2, Integer.valueOf(1));
		HandlerUtility.sendMessage(handler, 3, "name", 4);
		HandlerUtility.sendMessage(handler, 11, "blocked", 5, 6);
		// A null handler gets nothing, so only 4 of the 5 calls arrive.
		HandlerUtility.sendMessage(null, 12);
		// Nothing arrives before the main looper runs, so the sends only queue their messages.
		assertTrue(received.isEmpty());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, received.size());
		assertEquals(1, received.get(0).what);
		assertNull(received.get(0).obj);
		assertEquals(Integer.valueOf(1), received.get(1).obj);
		assertEquals(1, received.get(1).arg1);
		assertEquals("name", received.get(2).obj);
		assertEquals(4, received.get(2).arg1);
		assertEquals(11, received.get(3).what);
		assertEquals(5, received.get(3).arg1);
		assertEquals(6, received.get(3).arg2);
	}
}
