package me.tangle.menu.profile.edit;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.menu.preferences.UpdateUserPreferencesService;

import org.json.JSONObject;

/**
 * run() does no network work itself. It hands an EditProfileTask to FlashTask.flashExecute. The
 * task reads the handler in its constructor, so setActivityHandler only takes effect if it is
 * called before run().
 */
public class EditProfileService extends RESTService {

	/** A TAG for log messages */
	private static final String TAG = UpdateUserPreferencesService.class.getSimpleName();

	/**
	 * Storage keys flagging which profile fields were changed.
	 */
	//@formatter:off
	public static final String ABOUT_ME_CHANGED = "about_me_changed"; 
	/**
	 * EditProfileHandler reads these flags on SAVE_INFO, and only flagged fields are copied
	 * locally after a successful save.
	 */
	public static final String LOOKING_FOR_CHANGED = "looking_for_changed"; 
	//@formatter:on

	/**
	 * An EditProfileHandler
	 * @see "this{@link EditProfileService#setActivityHandler(EditProfileHandler)}"
	 * @see "this{@link EditProfileService#getActivityHandler()}"
	 */
	private EditProfileHandler handler = null;
	
	private JSONObject data;
	
	/**
	 * Class Constructor
	 * @param handler
	 */
	public EditProfileService(EditProfileHandler handler, JSONObject data){
		this.handler = handler;
		this.data = data;
	}

	@Override
	public void run() {
		EditProfileTask task = new EditProfileTask(this, data);
		
		FlashTask.flashExecute(task);

	}
	
	public JSONObject getData() {
		return data;
	}

	/** setters and getters */
	public void setActivityHandler(EditProfileHandler handler) {
		this.handler = handler;
	}
	public EditProfileHandler getActivityHandler() {
		return this.handler;
	}


}
