/*
 * Holds three on-off switches for push notifications: walked past, match and chat. There is no
 * empty constructor, so every instance must be built with all three flags, and each setter then
 * changes one flag alone.
 */
package me.tangle.models;

public class SettingsModel {
	
	/**
	 * WALKED_PAST_PUSH holds the string proximity, not walked_past; each _CHANGED constant names a
	 * change marker for one of the three flags.
	 */
	public static final String WALKED_PAST_PUSH = "proximity";
	public static final String MATCH_PUSH = "match";
	public static final String CHAT_PUSH = "chat";
	public static final String WALKED_PAST_PUSH_CHANGED = "walked_past_push_changed";
	public static final String MATCH_PUSH_CHANGED = "match_push_changed";
	public static final String CHAT_PUSH_CHANGED = "chat_push_changed";
	
	private boolean walkedPastPush;
	private boolean matchPush;
	private boolean chatPush;
	
	public SettingsModel(boolean walkedPastPush, boolean matchPush, boolean chatPush) {
		super();
		this.walkedPastPush = walkedPastPush;
		this.matchPush = matchPush;
		this.chatPush = chatPush;
	}

	
	public boolean isWalkedPastPush() {
		return walkedPastPush;
	}

	
	public void setWalkedPastPush(boolean walkedPastPush) {
		this.walkedPastPush = walkedPastPush;
	}

	
	public boolean isMatchPush() {
		return matchPush;
	}

	
	public void setMatchPush(boolean matchPush) {
		this.matchPush = matchPush;
	}

	
	public boolean isChatPush() {
		return chatPush;
	}

	
	public void setChatPush(boolean chatPush) {
		this.chatPush = chatPush;
	}
}
