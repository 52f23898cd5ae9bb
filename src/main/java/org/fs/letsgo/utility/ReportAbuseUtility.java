/*
 * Submits an abuse report body through ReportAbuseRequest and yields the reply's "r" string.
 * sharedInstance() hands out a single instance, built through a private constructor. The last
 * result given to onDataSet sits in cache, and getDataSet passes it to a callback as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.ReportAbuseRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class ReportAbuseUtility extends BaseNetworkUtility<JSONObject, String> {

	private static ReportAbuseUtility newInstance() {
		return new ReportAbuseUtility();
	}
	
	private ReportAbuseUtility() {
		
	}
	
	private static ReportAbuseUtility sharedInstance;
	
	/**
	 * Lazy creation: the first call builds the instance, and later calls return it unchanged.
	 */
	public static ReportAbuseUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		
		return sharedInstance;
	}
	
	public void fetchDataSet(OnJobDoneListener<String> callback,
			JSONObject json) {
		ReportAbuseRequest request = ReportAbuseRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public String parse(JSONObject response) {
				String result = JsonUtility.getJsonString(response, "r", null);
				return result;
			}
		
		}, new ResponseErrorListener());
		
		// Passes the request to the base class together with the application-wide request queue
		// and the caller's callback.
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
		return ReportAbuseUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
