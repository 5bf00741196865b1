// Stand-in for the Facebook SDK (sign-in service, not served here): the states a Session goes through.
package com.facebook;

/**
 * Unlike the SDK's, there is no OPENING state, so a session goes straight to OPENED.
 */
public enum SessionState {
	/** New, no token. */
	CREATED,
	/** A token was found in the cache; it opens without asking the person. */
	CREATED_TOKEN_LOADED,
	OPENED,
	/** Open, with a renewed token. */
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}
