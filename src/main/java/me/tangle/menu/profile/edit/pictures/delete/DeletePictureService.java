package me.tangle.menu.profile.edit.pictures.delete;

import me.tangle.api.RESTService;
import me.tangle.menu.profile.edit.EditProfileHandler;

/**
 * Service holding the id and sequence number of the picture that DeletePictureTask removes. It
 * reports to an EditProfileHandler, not the Facebook picture handler.
 */
public class DeletePictureService extends RESTService {

	private static final String TAG = DeletePictureService.class.getSimpleName();
	
	/**
	 * Link to the edit profile handler.
	 */
	private EditProfileHandler handler = null;

	/**
	 * Id of the picture to delete.
	 */
	private String pictureId;

	/**
	 * Sequence number of the picture to delete.
	 */
	private int sequenceNumber;

	/**
	 * Constructor.
	 * 
	 * @param handler The edit profile handler.
	 * @param pictureId Id of the picture to delete.
	 * @param sequenceNumber Sequence number of the picture to delete.
	 */
	public DeletePictureService(EditProfileHandler handler, String pictureId, int sequenceNumber) {

		// The task copies the handler when it is built, so set the handler before run().
		this.handler = handler;
		this.pictureId = pictureId;
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Thread starting point: launch the DeletePictureTask.
	 */
	public void run() {

		// Each call builds and starts a new task for the same picture.
		DeletePictureTask task = new DeletePictureTask(this, pictureId, sequenceNumber);
		task.execute();
	}

	/**
	 * Set the edit profile handler.
	 * 
	 * @param handler The edit profile handler.
	 */
	public void setActivityHandler(EditProfileHandler handler) {

		this.handler = handler;
	}

	/**
	 * Get the handler.
	 * 
	 * @return The edit profile handler.
	 */
	public EditProfileHandler getActivityHandler() {

		return handler;
	}
}
