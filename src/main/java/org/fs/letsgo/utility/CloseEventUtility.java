/*
 * Sends a JSON body as a CloseEventRequest on the shared request queue and extracts the "r" string
 * from the reply. sharedInstance() builds the single instance on first use through newInstnace(),
 * which is the only way to get one because the constructor is private. The base class fetchRequest
 * receives the request and listener. onDataSet and getDataSet keep the last string and return it
 * as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.CloseEventRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class CloseEventUtility extends BaseNetworkUtility<JSONObject, String> {

	// PROPERTIES
	private static CloseEventUtility sharedInstnace;
	/**
	 * Package-private, unlike most fields here, so classes in the same package can read or set it
	 * directly.
	 */
	String cache;

	// CONSTRUCTORS
	private CloseEventUtility() {
		
	}

	// PUBLIC METHODS
	public static CloseEventUtility sharedInstance() {
		// The instance is created once, on the first call, and returned on all later calls.
		if (sharedInstnace == null) {
			sharedInstnace = CloseEventUtility.newInstnace();
		}
		return sharedInstnace;
	}

	// PRIVATE FACTORY METHODS
	private static CloseEventUtility newInstnace() {
		CloseEventUtility utility = new CloseEventUtility();
		return utility;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		CloseEventRequest request = CloseEventRequest.newInstance(json, new ResponseListener<JSONObject>() {
			@Override
			public String parse(final JSONObject response) {
				// Passes null as the default, so a reply without "r" produces null.
				String result = JsonUtility.getJsonString(response, "r", null);
				return result;
			}
		}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	// OVERRIDES
	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Returns the stored value as SUCESS without checking whether anything was stored yet.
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
		// Supplies null as the tag; isLogEnabled below returns false.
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
