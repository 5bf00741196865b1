package me.tangle.menu.profile.edit.pictures.mainpic;

import me.tangle.api.RESTService;
import me.tangle.menu.profile.edit.EditProfileHandler;

/**
 * The UpdateMainPictureService class extends RESTService.
 * 
 * This class updates the picture's sequence changing the main image in the
 * EditProfile view
 */
public class UpdateMainPictureService extends RESTService{
	
	private static final String TAG = UpdateMainPictureService.class.getSimpleName();
	
	/** The activity's handler that implements the interface between this service and the view thread. */
	private EditProfileHandler handler = null;
	
	/** The pictureId of the changed picture.  */
	private String pictureId;
	
	/** The sequence number of the changed picture.  */
	private int sequenceNumber;
	
	/**
	 * Constructor: Initializes the activity handler and int the pic value.
	 * 
	 * @param handler the activity's handler.
	 * @param pictureId the pic to change.
	 * @param seqNum the sequence number of the pic.
	 */
	public UpdateMainPictureService(EditProfileHandler handler, String pictureId, int seqNum) {
		
		this.handler = handler;
		this.pictureId = pictureId;
		this.sequenceNumber = seqNum;
	}

	
	/**
	 * (Non Javadoc)
	 * 
	 * Sets the AsyncTask parameters.
	 */
	@Override
	public void run() {

		// Each call starts a new task with the current picture id and sequence number. The task
		// copies the handler when it is built.
		UpdateMainPictureTask task = new UpdateMainPictureTask(this, pictureId, sequenceNumber);
		task.execute();
	}

	/**
	 * Sets the activity's handler.
	 * 
	 * @param handler the new activity handler.
	 */
	public void setActivityHandler(EditProfileHandler handler) {
		
		// Only tasks created by later run calls see the new handler.
		this.handler = handler;
	}

	/**
	 * Gets the activity's handler.
	 * 
	 * @return the activity handler.
	 */
	public EditProfileHandler getActivityHandler() {
		
		return handler;
	}

}
