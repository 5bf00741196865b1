// Stand-in for the Facebook SDK (sign-in service, not served here): a session signs in a local account instead of Facebook.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opening signs in the account named by system property {@code facebook.account} (see
 * LocalAccounts) with a new token {@code "fb-" + uid + "-" + random hex} that expires 60 days
 * ahead. The token is kept in the app's SharedPreferences {@code facebook_session} so a later
 * session of the same account opens from it without asking. An open session's token is renewed
 * once it is more than a day old (OPENED_TOKEN_UPDATED). Every state change is reported to the
 * status callbacks on the main thread.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String CACHE = "facebook_session";
	private static final String CACHE_ACCOUNT = "account";
	private static final String CACHE_TOKEN = "token";
	private static final String CACHE_EXPIRES = "expires";
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static final long TOKEN_RENEW_AGE = 24L * 60 * 60 * 1000;

	private static volatile Session activeSession;
	/** Callbacks that follow whichever session is active (a resumed UiLifecycleHelper's, say). */
	private static final List<StatusCallback> activeSessionCallbacks = new CopyOnWriteArrayList<StatusCallback>();

	private final SharedPreferences cache;
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private volatile SessionState state = SessionState.CREATED;
	private volatile JSONObject account;
	private volatile String accessToken;
	private volatile Date expirationDate;
	/** When the token was issued, on the phone's clock since boot (SystemClock.elapsedRealtime). */
	private volatile long issuedAt;

	/** A new session; it holds the cached token when one of the named account is still valid. */
	public Session(Context context) {
		cache = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		String name = LocalAccounts.signedInName();
		long expires = cache.getLong(CACHE_EXPIRES, 0);
		if (name != null && name.equals(cache.getString(CACHE_ACCOUNT, null)) && expires > System.currentTimeMillis()) {
			try {
				account = LocalAccounts.load(name);
				accessToken = cache.getString(CACHE_TOKEN, null);
				expirationDate = new Date(expires);
				issuedAt = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - (expires - TOKEN_LIFETIME));
				state = SessionState.CREATED_TOKEN_LOADED;
			} catch (Exception e) {
				// An unreadable account leaves the session new; opening it reports the failure.
			}
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		Session previous = activeSession;
		activeSession = session;
		for (StatusCallback callback : activeSessionCallbacks) {
			if (previous != null) {
				previous.removeCallback(callback);
			}
			if (session != null) {
				session.addCallback(callback);
			}
		}
	}

	/** Attaches the callback to the active session, and to each session made active later. */
	static void followActiveSession(StatusCallback callback) {
		if (!activeSessionCallbacks.contains(callback)) {
			activeSessionCallbacks.add(callback);
		}
		Session session = activeSession;
		if (session != null) {
			session.addCallback(callback);
		}
	}

	static void unfollowActiveSession(StatusCallback callback) {
		activeSessionCallbacks.remove(callback);
		Session session = activeSession;
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	/**
	 * Makes a new session the active one and opens it: with allowLoginUI it signs in, without it
	 * it opens only from a cached token and otherwise stays CREATED.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		// Unlike the Facebook SDK, where allowLoginUI shows Facebook's login screen and the token
		// comes from Facebook, this stub signs in the account named by the system property and
		// makes the token itself, with no network call.
		session.open(allowLoginUI);
		return session;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Opens a new or token-loaded session; a session that is open or closed stays as it is. */
	public void open(boolean allowLoginUI) {
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			changeState(SessionState.OPENED, null);
		} else if (state == SessionState.CREATED && allowLoginUI) {
			try {
				String name = LocalAccounts.signedInName();
				if (name == null) {
					throw new IllegalStateException("No account to sign in: system property " + LocalAccounts.ACCOUNT_PROPERTY + " is not set");
				}
				account = LocalAccounts.load(name);
				accessToken = "fb-" + account.getString("uid") + "-" + randomHex();
				expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
				issuedAt = SystemClock.elapsedRealtime();
				cache.edit().putString(CACHE_ACCOUNT, name).putString(CACHE_TOKEN, accessToken)
						.putLong(CACHE_EXPIRES, expirationDate.getTime()).commit();
				changeState(SessionState.OPENED, null);
			} catch (Exception e) {
				account = null;
				accessToken = null;
				expirationDate = null;
				changeState(SessionState.CLOSED_LOGIN_FAILED, e);
			}
		}
	}

	/** Gives an open session a new token, cached, when its token is more than a day old. */
	void extendAccessTokenIfNeeded() {
		if (isOpened() && SystemClock.elapsedRealtime() - issuedAt > TOKEN_RENEW_AGE) {
			// The Facebook SDK asks Facebook's servers to extend the token; this stub makes a new
			// one locally and contacts no server.
			accessToken = "fb-" + account.optString("uid") + "-" + randomHex();
			expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
			issuedAt = SystemClock.elapsedRealtime();
			cache.edit().putString(CACHE_TOKEN, accessToken).putLong(CACHE_EXPIRES, expirationDate.getTime()).commit();
			changeState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
	}

	/** Signs out; the cached token stays for a later session. */
	public void close() {
		account = null;
		accessToken = null;
		expirationDate = null;
		if (!state.isClosed()) {
			changeState(SessionState.CLOSED, null);
		}
	}

	/** Signs out and forgets the cached token. */
	public void closeAndClearTokenInformation() {
		cache.edit().clear().commit();
		close();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/** The signed-in account, null unless open. */
	JSONObject getAccount() {
		return state.isOpened() ? account : null;
	}

	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A change made meanwhile has its own report; this one is out of date.
				if (state != newState) {
					return;
				}
				for (StatusCallback callback : callbacks) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	private static String randomHex() {
		byte[] bytes = new byte[8];
		new SecureRandom().nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
