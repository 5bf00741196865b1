/*
 * Starts a fetch of the matched-people list: the constructor stores the handler and registers this
 * service with the people-matched fragment, run() creates a GetPeopleMatchedTask and passes it to
 * FlashTask.flashExecute, and cancel() and isFinished() act on that task.
 */
package me.tangle.tabs.people_matched;

import android.os.AsyncTask;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class GetPeopleMatchedService extends RESTService {
	private static final String TAG = GetPeopleMatchedService.class
			.getSimpleName();
	private GetPeopleMatchedTask task;
	private PeopleMatchedHandler handler = null;

	public GetPeopleMatchedService(PeopleMatchedHandler handler) {
		// The handler must be set before attachToFragment, which reaches the fragment through
		// handler.getActivity().
		this.setHandler(handler);
		attachToFragment();
	}

	public GetPeopleMatchedService(PeopleMatchedHandler handler, int page) {
		this.setHandler(handler);
		attachToFragment();
	}

	@Override
	public void run() {
		task = new GetPeopleMatchedTask(this);
		FlashTask.flashExecute(task);
	}

	/**
	 * Needs run() to have been called first, because task stays null until then.
	 */
	public void cancel() {
		task.cancel(true);
	}

	/**
	 * True once the task started by run() has ended, whatever its answer.
	 */
	public boolean isFinished() {
		return task.getStatus() == AsyncTask.Status.FINISHED;
	}

	public void attachToFragment() {
		handler.getActivity().getPeopleMatchedFragment()
				.setGetPeopleMatchedService(this);
	}

	public void setHandler(PeopleMatchedHandler fragmentHandler) {
		this.handler = fragmentHandler;
	}

	public PeopleMatchedHandler getFragmentHandler() {
		return this.handler;
	}

}
