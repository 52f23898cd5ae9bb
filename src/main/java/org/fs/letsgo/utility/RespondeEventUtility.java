/*
 * Sends an event response through RespondeEventRequest and reduces the reply to one string. That
 * string is the "r" value or, failing that, the error's "type". The shared instance stores the
 * last value passed to onDataSet in data, which getDataSet reports as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.RespondeEventRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class RespondeEventUtility extends BaseNetworkUtility<JSONObject, String> {

	private static RespondeEventUtility sharedInstance;
		
	private static RespondeEventUtility newInstance() {
		return new RespondeEventUtility();
	}
	
	private RespondeEventUtility() {
		
	}
	
	public static RespondeEventUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		
		return sharedInstance;
		
	}
	
	public void fetchDataSet(
			OnJobDoneListener<String> callback,
			JSONObject json) {
		final RespondeEventRequest request = RespondeEventRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public String parse(JSONObject response) {
				// Stays null unless one of the branches finds a value. For {"r":…} the "r" string
				// is used, even if "error" is also present. For {"error":{"type":…}} the type
				// string is used. A reply with neither key gives null, and so does an "error" for
				// which getJsonObject yields null.
				String result= null;
				if (response.has("r")) {
					result = JsonUtility.getJsonString(response, "r", null);
				} else if (response.has("error")) {
					JSONObject jsonObject = JsonUtility.getJsonObject(response, "error", null);
					if (jsonObject != null) {
						result = JsonUtility.getJsonString(jsonObject, "type", null);
					}

				}
				
				return result;
			}
		
		}, new ResponseErrorListener());
		
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	
	private String data;
	
	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, data);
	}

	@Override
	protected void onDataSet(String dataSet) {
		this.data = dataSet;
	}

	@Override
	protected String getLogTag() {
		return RespondeEventUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
