package me.tangle.menu.profile.edit.pictures.change;

import me.tangle.api.RESTService;
import me.tangle.menu.profile.edit.pictures.facebook.pictures.ChooseFacebookPictureHandler;
import me.tangle.models.facebook.FacebookPhotoModel;

/**
 * Service holding what ChangePictureTask needs to replace one picture: the old picture's id, its
 * sequence number and the new picture.
 */
public class ChangePictureService extends RESTService {

	
	private static final String TAG = ChangePictureService.class.getSimpleName();
	
	/**
	 * Link to the activity handler.
	 */
	private ChooseFacebookPictureHandler handler = null;

	/**
	 * Id of the picture to replace.
	 */
	private String pictureId;

	/**
	 * Sequence number of the picture to replace.
	 */
	private int sequenceNumber;

	/**
	 * The new picture.
	 */
	private FacebookPhotoModel pictureToChange;

	/**
	 * Constructor.
	 * 
	 * @param handler The activity handler.
	 * @param pictureId Id of the picture to replace.
	 * @param sequenceNumber Sequence number of the picture to replace.
	 * @param pictureToChange The new picture.
	 */
	public ChangePictureService(ChooseFacebookPictureHandler handler, String pictureId, int sequenceNumber, FacebookPhotoModel pictureToChange) {

		// The task copies the handler when it is built, so set the handler before run(). Later
		// calls to setActivityHandler do not reach a task already started.
		this.handler = handler;
		this.pictureId = pictureId;
		this.sequenceNumber = sequenceNumber;
		this.pictureToChange = pictureToChange;
	}

	/**
	 * Thread starting point: launch the ChangePictureTask.
	 */
	public void run() {

		// Each call builds and starts a fresh task with the same id, sequence number and picture.
		ChangePictureTask task = new ChangePictureTask(this, pictureId, sequenceNumber, pictureToChange);
		task.execute();
	}

	/**
	 * Set the activity handler.
	 * 
	 * @param handler The activity handler.
	 */
	public void setActivityHandler(ChooseFacebookPictureHandler handler) {

		this.handler = handler;
	}

	/**
	 * Get the handler.
	 * 
	 * @return The activity handler.
	 */
	public ChooseFacebookPictureHandler getActivityHandler() {

		return handler;
	}
}
