/*
 * Sends a JSON body as a DeleteEventRequest on the shared request queue and keeps the reply's "r"
 * string. The private constructor leaves sharedInstance() as the only way to obtain an instance,
 * and it builds that instance on first call. fetchDataSet passes the request and caller's listener
 * to the base class. onDataSet and getDataSet store the resulting string and return it as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.DeleteEventRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class DeleteEventUtility extends BaseNetworkUtility<JSONObject, String> {

	// PROPERTIES
	private static DeleteEventUtility sharedInstance;
	/**
	 * Last string stored by onDataSet; null before any result arrives.
	 */
	private String cache;

	// CONSTRUCTORS
	private DeleteEventUtility() {

	}

	// FACTORY
	private static DeleteEventUtility newInstance() {
		DeleteEventUtility utility = new DeleteEventUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static DeleteEventUtility sharedInstance() {
		// The instance is created on the first call and returned unchanged afterwards.
		if (sharedInstance == null)
			sharedInstance = DeleteEventUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		DeleteEventRequest request = DeleteEventRequest.newInstance(json, new ResponseListener<JSONObject>() {
			@Override
			public String parse(final JSONObject response) {
				// A reply without "r" gives null, because null is the default passed in.
				String result = JsonUtility.getJsonString(response, "r", null);
				return result;
			}
		}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Answers from the cached string, null included, and always marks the job SUCESS.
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
		// Returns no tag, and isLogEnabled returns false.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {

		return false;
	}

}
