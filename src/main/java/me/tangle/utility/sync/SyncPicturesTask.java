/*
 * Synchronises the locally stored Facebook pictures with the server. In the background it opens
 * the database through DatabaseManager and reads the profile picture and every stored picture
 * through FacebookPhotoDAO. It then builds a JSON object from the Facebook id, the main picture id
 * and the picture array. In onPostExecute it reads the returned object's boolean outcome. When
 * that outcome is not ALL_OK and the object carries a pictures array, it stores the user id and
 * replaces the local picture table with up to six of the returned pictures. The returned main
 * picture gets sequence 0.
 */
package me.tangle.utility.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;

import me.tangle.api.RESTClient;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.models.facebook.FacebookPhotoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPicturesTask extends FlashTask<Void, Void, JSONObject>{
	//Indents
	private static final 	String 				TAG = 					SyncPicturesTask.class.getSimpleName();
	/**
	 * Keys used both in the outgoing JSON and when reading the result.
	 */
	private static final 	String 				FACEBOOK_ID = 			"facebook_id";
	private static final 	String 				MAIN_PICTURE = 			"main_picture";
	private static final 	String 				PICTURES = 				"pictures";
	/**
	 * Sequence value that marks the main picture among the stored rows.
	 */
	private static final	int					SEQUENCE_MAIN_PIC = 	0;
	/**
	 * Upper bound on how many returned pictures are written to the database.
	 */
	private static final	int					NUMBER_OF_PICTURES = 	6;
	private static final 	String 				OUTCOME = 				"outcome";
	private static final 	boolean				ALL_OK = 				true;
	//Other
	private SQLiteDatabase database;
	private FacebookPhotoDAO fbDAO;
	private	RESTClient restClient;
	//DATA-MODEL
	private ArrayList<FacebookPhotoModel> storedPictures = null;
	//Locals
	private SyncPicturesService service = 			null;
	private JSONObject jsonObjToSend = 				null;
	private JSONArray jsPicturesArray = 			null;
	private JSONObject jsResponse =					null;
	private JSONObject jsPictureObj =				null;
	private String mainPictureId;
	private FacebookPhotoModel fbPicture;
	private int picturesNumber = 					0;
	private FacebookPhotoModel mainPicture;
	private volatile boolean running = true;
	
	/**
	 * Gives the list and the main picture non-null starting values; doInBackground replaces both
	 * with database results.
	 */
	public SyncPicturesTask(SyncPicturesService service){
		this.service = service;
		
		storedPictures = new ArrayList<FacebookPhotoModel>();
		mainPicture = new FacebookPhotoModel();
	}
	
	@Override
	protected void onPreExecute() {
		Log.i(TAG,"onPreExecute");
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		Log.i(TAG,"doInBackground");
		
		//Inizialiting the JsonObjToSend
		jsonObjToSend = 		new JSONObject();
		jsPicturesArray = 		new JSONArray();
		
		try{
			/* Initializing the DATABASE */
			database = DatabaseManager.getInstance().openDatabase();
			// The DAO works on the connection just opened, and that connection is closed once both
			// reads and the JSON building are done.
			fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
			
			mainPicture = fbDAO.getPictureProfile();
			storedPictures = fbDAO.getAllFacebookPictures();
			
			String facebookId = TangleApplication.getTangleUser().getFacebookUser().getId();
			
			
			//Building the JSON Object to send
			jsonObjToSend.put(FACEBOOK_ID, 		facebookId);
			
			Log.v(TAG, "FacebookId = " + facebookId);
			
			// The main picture is sent by its Facebook id only, while the other pictures are sent
			// in full through toJSONObject.
			jsonObjToSend.put(MAIN_PICTURE, 	mainPicture.getFacebookId());

			//Putting all the pictures inside a JSON Array
			for(int i = 0; i < storedPictures.size(); i++){
				jsPicturesArray.put(storedPictures.get(i).toJSONObject());
			}
				
			DatabaseManager.getInstance().closeDatabase();
			
			Log.v(TAG,"CHECK jsPicturesArray leght = " + jsPicturesArray.length());
			
			// With no stored pictures the pictures key is left out entirely, so the object holds
			// only facebook_id and main_picture.
			if(jsPicturesArray.length() != 0){
				jsonObjToSend.put(PICTURES, jsPicturesArray);
				Log.v(TAG,"JSON Pictures sent:" + jsonObjToSend.toString());
			}
			
			Log.e(TAG,"Obj sent = " + jsonObjToSend.toString());

			// This field is what onPostExecute receives as its result.
			return jsResponse;
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return null;
		
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i(TAG,"onPostExecute");
		
		// A null result comes either from the JSONException path above or from the returned field
		// being null, and nothing further is done.
		if(result == null){
			Log.e(TAG, "Result = NULL");
		}else{
			try {
				//Reading the outcome of the syncronization
				boolean outcome = (Boolean) result.get(OUTCOME);
				
				Log.d(TAG,result.toString());
				
				if(outcome == ALL_OK) {
					Log.e(TAG,"Syncronization OK.");
				}else{
			
					//check if the server send a JSONObject with all the pictures
					if(result.has(PICTURES)){

						Log.e(TAG,"ERROR: Syncronization Problem.");
						
						boolean mainIsSetted = false;
						
						AppStorage storage = AppStorage.getInstance();
						
						storage.setContext(TangleApplication.getAppContext());
						
						// getString throws JSONException when the key is missing, which jumps to
						// the catch and skips every database change below.
						String userId = result.getString("user_id");
						
						
						if(userId != null){
							//Storing the user id
							storage.storeString("user_id", userId);
							//saving inside the application model
							TangleApplication.getTangleUser().setId(new BigInteger(userId));
						}
						
						mainPictureId = result.getString(MAIN_PICTURE);
						jsPicturesArray = result.getJSONArray(PICTURES);
						
						Log.e(TAG,"UserId = " + userId);
						Log.e(TAG,"MainPicId = " + mainPictureId);
						Log.e(TAG,"JsPicsArray = " + jsPicturesArray.toString());
								
						if( (jsPicturesArray.length() != 0) && (jsPicturesArray != null) ){
							if(mainPictureId != null){
							
								// All existing rows are deleted before inserting, so the table
								// ends up holding only the returned pictures, up to the cap.
								database = DatabaseManager.getInstance().openDatabase();
								fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
								
								//Deleting all the pictures inside
								fbDAO.deleteAllFacebookPictures();
								
								//Checking the Number of Picture to store
								if(jsPicturesArray.length() < NUMBER_OF_PICTURES){
									// Takes the smaller of the array length and the cap, for
									// example 9 returned pictures store 6 and 4 store 4.
									picturesNumber = jsPicturesArray.length();
								}else{
									picturesNumber = NUMBER_OF_PICTURES;
								}
								
								for(int i = 0; i < picturesNumber; i++){
									fbPicture = new FacebookPhotoModel();
									jsPictureObj = jsPicturesArray.getJSONObject(i);
									
									if(jsPictureObj.has("id")){
										
										fbPicture.setFacebookId(jsPictureObj.getString("id"));
										
										// Until the main picture is met, the others take i + 1 so
										// that slot 0 stays free; after it, they take i. Example
										// with the main picture at index 2 of 4 gives sequences 1,
										// 2, 0, 3.
										if(mainIsSetted == false){
											if(mainPictureId.equals(jsPictureObj.getString("id")) ){
												//Profile Picture .selected
												fbPicture.setSequence(SEQUENCE_MAIN_PIC);
												mainIsSetted = true;
											}else{
												fbPicture.setSequence( (i + 1) );
											}
										}else{
											//Setting the other pictures
											fbPicture.setSequence(i);
										}
									}
									
									if(jsPictureObj.has("source")){
										fbPicture.setSource(jsPictureObj.getString("source"));
									}
									
									if(jsPictureObj.has("width")){
										fbPicture.setWidth(jsPictureObj.getInt("width"));
									}
									if(jsPictureObj.has("height")){
										fbPicture.setHeight(jsPictureObj.getInt("height"));
									}
									
									// Any field whose key was missing keeps the FacebookPhotoModel
									// default when it is passed to the insert.
									FacebookPhotoModel pictureInsert = fbDAO.createFacebookPicture(	fbPicture.getFacebookId(), 
																									fbPicture.getWidth(), 
																									fbPicture.getHeight(), 
																									fbPicture.getSource(), 
																									fbPicture.getSequence());
									Log.i(TAG,"PHOTO NUMBER = " + i);
									Log.v(TAG,"Pic ID     " + i + "=" + pictureInsert.getFacebookId());
									Log.v(TAG,"Pic SOURCE " + i + "=" + pictureInsert.getSource());
									Log.v(TAG,"Pic WIDTH  " + i + "=" + pictureInsert.getWidth());
									Log.v(TAG,"Pic HEIGHT " + i + "=" + pictureInsert.getHeight());
									Log.v(TAG,"Pic SEQUENCE " + i + "=" + pictureInsert.getSequence());
									Log.v(TAG,"After the PICTCURE STORAGE IN THE DB.");
									
								}
								
								DatabaseManager.getInstance().closeDatabase();
							}
						}else{
							// An empty returned array starts this same task instance again instead
							// of changing the database.
							execute();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		running = false;
	}
}
