/*
 * Fetches a user's events through a single shared network helper. fetchDataSet wraps the JSON body
 * in a UserEventsRequest whose parser turns the response's "data" array into NearbyEvent values,
 * then submits it on the application-wide request queue with the caller's callback. The result is
 * typed as Object, so whatever NearbyEvent.fromArray returns is stored in cache by onDataSet and
 * later passed unchanged to callbacks by getDataSet.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.request.UserEventsRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class UserEventsUtility extends BaseNetworkUtility<JSONObject, Object> {

	/**
	 * Singleton
	 */
	private static UserEventsUtility sharedInstance;

	private Object cache;

	private UserEventsUtility() {
	}

	/**
	 * Singleton
	 * 
	 * @return Instance
	 */
	private static UserEventsUtility newInstance() {
		final UserEventsUtility instance = new UserEventsUtility();
		return instance;
	}

	/**
	 * Singleton access
	 * 
	 * @return Shared instance
	 */
	public static UserEventsUtility sharedInstance() {
		if (sharedInstance == null)
			sharedInstance = UserEventsUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(final OnJobDoneListener<Object> callback, JSONObject body) {
		
		final UserEventsRequest request = UserEventsRequest.newInstance(body,
				new ResponseListener<JSONObject>() {
					
					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * org.fs.letsgo.core.BaseNetworkUtility.ResponseListener#
					 * parse (java.lang.Object)
					 */
					@Override
					public Object parse(JSONObject object) {
						// Only the "data" array is read, and any other fields of the response are
						// ignored.
						return NearbyEvent.fromArray(JsonUtility.getJsonArray(object, "data", null));
					}
					
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.fs.letsgo.core.BaseNetworkUtility#getDataSet(org.fs.letsgo.listener
	 * .OnJobDoneListener)
	 */
	@Override
	protected void getDataSet(OnJobDoneListener<Object> callback) {
		// Reports whatever onDataSet last stored, which is null until onDataSet has run.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.fs.letsgo.core.BaseNetworkUtility#onDataSet(java.lang.Object)
	 */
	@Override
	protected void onDataSet(Object dataSet) {
		cache = dataSet;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

}
