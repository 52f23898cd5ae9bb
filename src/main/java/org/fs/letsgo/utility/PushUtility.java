/*
 * Sends a push registration body through PushRegisterRequest and returns the reply's "r" string.
 * One shared instance is created on demand. onDataSet stores the last result in cache, and
 * getDataSet reports it as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.PushRegisterRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class PushUtility extends BaseNetworkUtility<JSONObject, String> {
	
	private static PushUtility newInstance() {
		return new PushUtility();
	}
	
	private static PushUtility sharedInstance;
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static PushUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		
		return sharedInstance;
	}
		
	
	/**
	 * json is final because the anonymous parser below reads it.
	 */
	public void fetchDataSet(OnJobDoneListener<String> callback,
			final JSONObject json) {
		
		PushRegisterRequest request = PushRegisterRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public String parse(JSONObject response) {
				// Logs the request body that was sent, at error level.
				log(Log.ERROR, json.toString());
				String result = JsonUtility.getJsonString(response, "r", null);
				return result;
			}
		
		}, new ResponseErrorListener());
		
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
		return PushUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
