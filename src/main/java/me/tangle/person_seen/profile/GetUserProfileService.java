/*
 * Holds the handler, an int code for the screen the request came from, and the id of the user
 * whose profile is wanted. Each run() builds a new GetUserProfileTask around this service and
 * starts it through FlashTask.flashExecute. The task reads these values back through the getters
 * and reports its outcome to the handler.
 */
package me.tangle.person_seen.profile;

import java.math.BigInteger;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class GetUserProfileService extends RESTService {
	private static final String TAG = GetUserProfileService.class.getSimpleName();
	private PersonSeenProfileHandler handler = null;
	private int fromFragment;
	private BigInteger userToViewId;

	public static final String FROM_CARDS   = "cards";
	public static final String FROM_LIKES = "likes";
	public static final String FROM_MATCHES	= "matches";
	public static final String FROM_FRAGMENT = "from_fragment";

	public GetUserProfileService(PersonSeenProfileHandler handler, int fromFragment, BigInteger userToViewId) {
		this.setHandler(handler);
		this.setFromFragment(fromFragment);
		this.setUserToViewId(userToViewId);
	}
	
	@Override
	public void run() {
		// A new task is created on every call, so each run() issues a separate request and never
		// reuses an earlier one.
		GetUserProfileTask getUserProfileTask = new GetUserProfileTask(this);
		FlashTask.flashExecute(getUserProfileTask);
	}
	
	/* SETTER AND GETTER METHODS */	
	public void setHandler(PersonSeenProfileHandler handler) {this.handler = handler;}
	public PersonSeenProfileHandler	getHandler() {return this.handler;}
	public int getFromFragment() {return fromFragment;}
	public void setFromFragment(int fromFragment) {this.fromFragment = fromFragment;}
	public BigInteger getUserToViewId() {return userToViewId;}
	public void setUserToViewId(BigInteger userToViewId) {this.userToViewId = userToViewId;}
}
