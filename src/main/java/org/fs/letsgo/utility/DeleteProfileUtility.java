/*
 * Sends a JSON body as a DeleteProfileRequest on the shared request queue, logs the reply and
 * returns its "r" string. sharedInstance() builds one instance on first use, and the private
 * constructor keeps other code from making more. fetchDataSet gives the request and caller's
 * listener to the base class fetchRequest. onDataSet stores a string, and getDataSet later hands
 * that string to a listener as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.DeleteProfileRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class DeleteProfileUtility extends BaseNetworkUtility<JSONObject, String> {

	// PROPERTIES
	private static DeleteProfileUtility sharedInstance;
	/**
	 * Last string passed to onDataSet; null before that.
	 */
	private String cache;

	// CONSTRUCTORS
	private DeleteProfileUtility() {

	}

	// FACTORY
	private static DeleteProfileUtility newInstance() {
		DeleteProfileUtility utility = new DeleteProfileUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static DeleteProfileUtility sharedInstance() {
		// Creates the object only while the field is null; later calls reuse it.
		if (sharedInstance == null)
			sharedInstance = DeleteProfileUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		DeleteProfileRequest request = DeleteProfileRequest.newInstance(json,
				new ResponseListener<JSONObject>() {
					@Override
					public String parse(final JSONObject response) {
						// Writes the raw reply to the log at ERROR level; logging is on because
						// isLogEnabled returns true.
						DeleteProfileUtility.this.log(Log.ERROR, response.toString());
						// With null as the default, a reply lacking "r" parses to null.
						final String result = JsonUtility.getJsonString(response, "r", null);
						return result;
					}
				}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Answers from memory, tagging the stored value, null or not, as SUCESS.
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
		return DeleteProfileUtility.class.getSimpleName();
	}
	
	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
