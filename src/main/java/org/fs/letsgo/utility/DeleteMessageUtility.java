/*
 * Sends a JSON body as a DeleteMessageRequest on the shared request queue and reduces the reply to
 * its "r" string. sharedInstance() creates the single instance when first needed and returns it on
 * every call. fetchDataSet builds the request with a parsing listener and an error listener, then
 * hands it to the base class fetchRequest with the caller's callback. The onDataSet hook stores a
 * string, and getDataSet reports it as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.DeleteMessageRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class DeleteMessageUtility extends
		BaseNetworkUtility<JSONObject, String> {

	// PROPERTIES
	private static DeleteMessageUtility sharedInstance;
	/**
	 * Most recent string passed to onDataSet; null until the first one.
	 */
	private String cache;

	// CONSTRUCTORS
	private DeleteMessageUtility() {

	}

	// FACTORY
	private static DeleteMessageUtility newInstance() {
		DeleteMessageUtility utility = new DeleteMessageUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static DeleteMessageUtility sharedInstance() {
		// Builds the object only when the field is still null, so all callers share one cache.
		if (sharedInstance == null)
			sharedInstance = DeleteMessageUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		DeleteMessageRequest request = DeleteMessageRequest.newInstance(json,
				new ResponseListener<JSONObject>() {
					@Override
					public String parse(final JSONObject response) {
						// Reads "r" with a null default, so a missing key parses to null.
						final String result = JsonUtility.getJsonString(response, "r", null);
						return result;
					}
				}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// No request is made here; the stored value goes back as SUCESS even if it is null.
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
		return DeleteMessageUtility.class.getSimpleName();
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
