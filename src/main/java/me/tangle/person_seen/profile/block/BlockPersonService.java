/*
 * Holds everything one block request needs: the handler to notify, the id and name of the person
 * to block, and a list position and fragment number. Running the service starts a new
 * BlockPersonTask on this object. The task POSTs to a URL built from this id and, on a success
 * status, passes the name, position and fragment back through the handler.
 */
package me.tangle.person_seen.profile.block;

import android.util.Log;

import java.math.BigInteger;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.person_seen.profile.PersonSeenProfileHandler;

public class BlockPersonService extends RESTService {

	private static final String TAG = BlockPersonService.class.getSimpleName();

	private PersonSeenProfileHandler personHandler;
	/**
	 * The task appends this value's decimal string form as the last segment of the block URL.
	 */
	private BigInteger personToBlockId;
	private String personName;
	/**
	 * Position and fragment are not used in the request; they go back unchanged in the success
	 * message only.
	 */
	private int position;
	private int fragment;

	public BlockPersonService(PersonSeenProfileHandler personHandler,
			BigInteger personToBlockId, String personName, int position,
			int fragment) {
		super();

		setPersonHandler(personHandler);
		setPersonToBlockId(personToBlockId);
		setPersonName(personName);
		setPosition(position);
		setFragment(fragment);
	}

	/**
	 * Run a REST API call
	 */
	@Override
	public void run() {
		Log.i(TAG, "Run Block RESTService");

		// The task holds this service itself, not copies, and reads its getters inside its own
		// callbacks. Values changed through the setters before those callbacks run are the ones it
		// uses.
		BlockPersonTask blockPersonTask = new BlockPersonTask(this);
		FlashTask.flashExecute(blockPersonTask);

		return;
	}

	public PersonSeenProfileHandler getPersonHandler() {
		return personHandler;
	}

	public void setPersonHandler(PersonSeenProfileHandler personHandler) {
		this.personHandler = personHandler;
	}

	public BigInteger getPersonToBlockId() {
		return personToBlockId;
	}

	public void setPersonToBlockId(BigInteger personToBlockId) {
		this.personToBlockId = personToBlockId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getFragment() {
		return fragment;
	}

	public void setFragment(int fragment) {
		this.fragment = fragment;
	}
}
