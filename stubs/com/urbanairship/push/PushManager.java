// Stand-in for Urban Airship's PushManager (old shared() API): push state kept in SharedPreferences, and deliverPush to hand a push to the app.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.UAirship;

import java.util.UUID;

/**
 * The APID is made once per install. A push reaches the app through deliverPush, which the start
 * or a test calls in place of the push servers: the app's registered receiver gets
 * ACTION_PUSH_RECEIVED with the alert under EXTRA_ALERT, a fresh EXTRA_PUSH_ID, and each payload
 * value as a plain string extra under its own key. Pushes arrive only while push is enabled and a
 * receiver is set.
 */
public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";

	private static final String TAG = "PushManager";
	private static final String PREFS = "com.urbanairship.push";
	private static final String KEY_APID = "apid";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_ENABLED = "push_enabled";

	private static PushManager shared;

	private final UAirship airship;
	private final Context context;
	private Class<? extends BroadcastReceiver> intentReceiver;

	private PushManager(UAirship airship) {
		this.airship = airship;
		this.context = airship.getApplicationContext();
	}

	/** Bound to the current take-off; a new takeOff (a new application) gets a new manager. */
	public static synchronized PushManager shared() {
		UAirship airship = UAirship.shared();
		if (shared == null || shared.airship != airship) shared = new PushManager(airship);
		return shared;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void enablePush() {
		// Only the flag is stored here; the library also starts GCM registration.
		shared().prefs().edit().putBoolean(KEY_ENABLED, true).commit();
	}

	private boolean isPushEnabled() {
		return prefs().getBoolean(KEY_ENABLED, false);
	}

	public synchronized String getAPID() {
		String apid = prefs().getString(KEY_APID, null);
		if (apid == null) {
			apid = UUID.randomUUID().toString();
			prefs().edit().putString(KEY_APID, apid).commit();
		}
		return apid;
	}

	public String getAlias() {
		return prefs().getString(KEY_ALIAS, null);
	}

	public void setAlias(String alias) {
		prefs().edit().putString(KEY_ALIAS, alias).commit();
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiverClass) {
		intentReceiver = receiverClass;
	}

	/**
	 * Sends a push to the app as Urban Airship would: an explicit ACTION_PUSH_RECEIVED broadcast to
	 * the registered receiver. Returns false when push is off or no receiver is set.
	 */
	public static boolean deliverPush(Context context, String alert, Bundle extras) {
		PushManager pm = shared();
		if (!pm.isPushEnabled() || pm.intentReceiver == null) {
			Log.w(TAG, "Push dropped: push " + (pm.isPushEnabled() ? "enabled" : "disabled")
					+ ", receiver " + pm.intentReceiver);
			return false;
		}
		Intent intent = new Intent(ACTION_PUSH_RECEIVED);
		intent.setClass(context, pm.intentReceiver);
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value != null) intent.putExtra(key, String.valueOf(value));
			}
		}
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
		return true;
	}
}
