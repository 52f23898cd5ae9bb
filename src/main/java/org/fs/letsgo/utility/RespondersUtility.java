/*
 * Wires RespondersRequest into the shared network utility pattern, using a parser that returns
 * null for every reply, so the result type is plain Object. Logging is off, and the single shared
 * instance caches whatever onDataSet is given.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.RespondersRequest;
import org.json.JSONObject;

public class RespondersUtility extends BaseNetworkUtility<JSONObject, Object> {

	private RespondersUtility() {
		
	}
	
	private static RespondersUtility sharedInstance;
	
	private static RespondersUtility newInstance() {
		return new RespondersUtility();
	}
	
	/**
	 * Builds the instance on the first call and returns it on every later one.
	 */
	public static RespondersUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		
		return sharedInstance;
		
	}
	
	public void fetchDataSet(
			OnJobDoneListener<Object> callback,
			JSONObject json) {

		final RespondersRequest request = RespondersRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public Object parse(JSONObject response) {
				return null;
			}
		
		}, new ResponseErrorListener());
		
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}
	
	
	private Object cache;
	
	@Override
	protected void getDataSet(OnJobDoneListener<Object> callback) {
		// Reports the cache as SUCESS; it is null until onDataSet stores something.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(Object dataSet) {
		this.cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

}
