/*
 * Keeps the person whose profile was viewed, and each run() starts a new SendPersonProfileViewTask
 * with this service and that person through FlashTask.flashExecute.
 */
package me.tangle.person_seen.profile;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.PersonSeenModel;

public class SendPersonProfileViewService extends RESTService{

	private PersonSeenModel personSeen;

	public SendPersonProfileViewService(PersonSeenModel person) {
		this.personSeen = person;
	}

	@Override
	public void run() {
		SendPersonProfileViewTask sendPersonProfileViewTask = new SendPersonProfileViewTask(this, personSeen);
		FlashTask.flashExecute(sendPersonProfileViewTask);
	}
}
