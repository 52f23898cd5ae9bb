/*
 * Sends a JSON body as an UpdateProfileRequest on the application-wide request queue and reduces
 * the reply to the string under key "r". sharedInstane() returns the one shared instance, creating
 * it on the first call. fetchDataSet builds the request and passes it, with the caller's listener,
 * to the base class fetchRequest. onDataSet and getDataSet are the base-class hooks that keep the
 * last string and hand it back as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.UpdateProfileRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class AcceptDenyInvitationUtility extends
		BaseNetworkUtility<JSONObject, String> {

	// PROPERTIES
	private static AcceptDenyInvitationUtility sharedInstance;
	/**
	 * Last string handed to onDataSet. It is null until then, and because there is one shared
	 * instance every caller sees the same value.
	 */
	private String cache;

	// CONSTRUCTORS
	private AcceptDenyInvitationUtility() {

	}

	// FACTORY METHODS
	private static AcceptDenyInvitationUtility newInstance() {
		AcceptDenyInvitationUtility utility = new AcceptDenyInvitationUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static AcceptDenyInvitationUtility sharedInstane() {
		// The object is built on the first call only. Later calls return that same object, cache
		// included.
		if (sharedInstance == null) {
			sharedInstance = AcceptDenyInvitationUtility.newInstance();
		}
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		UpdateProfileRequest request = UpdateProfileRequest.newInstance(json,
				new ResponseListener<JSONObject>() {
					@Override
					public String parse(final JSONObject response) {
						// Reads the "r" field with null passed as the default, so a reply without
						// that key is meant to parse to null.
						final String result = JsonUtility.getJsonString(response, "r", null);
						return result;
					}
				}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Answers from the stored value without any request. It reports SUCESS even while cache is
		// still null.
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
		return AcceptDenyInvitationUtility.class.getSimpleName();
	}
	
	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
