/*
 * Builds each message from the handler's own message pool and queues it. The shorter overloads
 * fill in the missing arguments and all end in the five-argument form.
 */
package me.tangle.utility;

import android.os.Handler;

/**
 * Queues messages on handlers. A null handler is ignored.
 */
public class HandlerUtility {

	public static void sendMessage(Handler handler, int what) {
		sendMessage(handler, what, null);
	}

	/**
	 * An Integer obj is also copied into arg1, for the handlers that read it there.
	 */
	public static void sendMessage(Handler handler, int what, Object obj) {
		// An obj of 7 gives arg1 7; a String or null gives arg1 0.
		sendMessage(handler, what, obj, obj instanceof Integer ? (Integer) obj : 0);
	}

	public static void sendMessage(Handler handler, int what, Object obj, int arg1) {
		sendMessage(handler, what, obj, arg1, 0);
	}

	public static void sendMessage(Handler handler, int what, Object obj, int arg1, int arg2) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
		}
	}
}
