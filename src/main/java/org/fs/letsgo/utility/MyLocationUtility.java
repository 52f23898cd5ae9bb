/*
 * Posts a JSON body through MyLocationRequest and reduces the reply to the string under key "r". A
 * single lazily created instance is shared by all callers; its cache holds what onDataSet last
 * received, and getDataSet passes that value on as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.MyLocationRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class MyLocationUtility extends
		BaseNetworkUtility<JSONObject, String> {

	private MyLocationUtility() {

	}
	
	private static MyLocationUtility sharedInstance;

	private static MyLocationUtility newInstance() {
		return new MyLocationUtility();
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards, so all callers share one
	 * cache.
	 */
	public static MyLocationUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		final MyLocationRequest request = MyLocationRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public String parse(JSONObject response) {			
				return JsonUtility.getJsonString(response, "r", null);
			}
			
		}, new ResponseErrorListener()
		
		);
		
		// Hands the request, the application-wide request queue and the caller's callback to the
		// base class.
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	private String cache;
	
	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {
			callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(String dataSet) {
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
