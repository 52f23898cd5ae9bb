/*
 * Sends a JSON body as a DeletePhotoRequest on the shared request queue, logs the raw reply and
 * keeps its "r" string. sharedInstance() lazily builds the single instance through newInstane(),
 * since the constructor is private. fetchDataSet delegates sending and result delivery to the base
 * class fetchRequest. onDataSet records a string, and getDataSet returns the record as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.DeletePhotoRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class DeletePhotoUtility extends BaseNetworkUtility<String, String> {

	// PROPERTIES
	private static DeletePhotoUtility sharedInstance;
	/**
	 * Last string given to onDataSet; null until then and shared by all callers.
	 */
	private String cache;

	// CONSTRUCTORS
	private DeletePhotoUtility() {
		
	}

	// PRIVATE FATORY METHODS
	private static DeletePhotoUtility newInstane() {
		DeletePhotoUtility utility = new DeletePhotoUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static DeletePhotoUtility sharedInstance() {
		// The instance is created on the first call; every later call returns it.
		if (sharedInstance == null) {
			sharedInstance = DeletePhotoUtility.newInstane();
		}
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		DeletePhotoRequest request = DeletePhotoRequest.newInstance(json,
				new ResponseListener<JSONObject>() {
					@Override
					public String parse(final JSONObject response) {
						// Logs the whole reply at ERROR level before the field is read;
						// isLogEnabled returns true here.
						DeletePhotoUtility.this.log(Log.ERROR, response.toString());
						// A reply without "r" parses to null, since null is the default passed in.
						final String result = JsonUtility.getJsonString(response, "r", null);
						return result;
					}
				}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {
		// Returns the cached string without a request, reporting SUCESS even when nothing was
		// cached.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(String dataSet) {
		cache = dataSet;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getLogTag()
	 */
	@Override
	protected String getLogTag() {
		return DeletePhotoUtility.class.getSimpleName();
	}
	
	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
