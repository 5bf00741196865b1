package me.tangle.menu.profile.edit.pictures.add;

import me.tangle.api.RESTService;
import me.tangle.menu.profile.edit.pictures.facebook.pictures.ChooseFacebookPictureHandler;
import me.tangle.models.facebook.FacebookPhotoModel;

/**
 * Service that launches a AddPictureTask. 
 * 
 * @see AddPictureTask
 */
public class AddPictureService extends RESTService {

	private static final String TAG = AddPictureService.class.getSimpleName();
	
	/**
	 * Reference to the activity handler.
	 */
	private ChooseFacebookPictureHandler handler = null;

	/**
	 * The picture to add.
	 */
	private FacebookPhotoModel pictureToAdd;

	/**
	 * Constructor. 
	 * 
	 * @param handler The activity handler.
	 * @param pictureToAdd The picture to add.
	 */
	public AddPictureService(ChooseFacebookPictureHandler handler, FacebookPhotoModel pictureToAdd) {

		// Each task copies the handler when it is built, so set the handler before run() if that
		// task is to use it.
		this.handler = handler;
		this.pictureToAdd = pictureToAdd;
	}

	/**
	 * Thread starting point, launch the task.
	 */
	public void run() {

		// Each call builds and starts a new task with the current handler and the stored picture.
		AddPictureTask task = new AddPictureTask(this, pictureToAdd);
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
