/*
 * Sends a profile update through UpdateProfileRequest and returns the reply's "r" string. The
 * shared instance, reached through sharedInstane(), caches the last value given to onDataSet, and
 * getDataSet hands it back as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.UpdateProfileRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class UpdateProfileUtiliy extends BaseNetworkUtility<JSONObject, String> {

	private static UpdateProfileUtiliy sharedInstance;
	
	private static UpdateProfileUtiliy newInstance() {
		return new UpdateProfileUtiliy();
	}
	
	private UpdateProfileUtiliy(){
		
	}
	
	/**
	 * Creates the instance on its first call and returns it afterwards. The constructor is
	 * private, so callers must come through here.
	 */
	public static UpdateProfileUtiliy sharedInstane() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		
		return sharedInstance;
	}
	
	public void fetchDataSet(OnJobDoneListener<String> callback,
			JSONObject json) {
		
		UpdateProfileRequest request = UpdateProfileRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public String parse(JSONObject response) {
				
				// Only "r" is read from the reply.
				String result = JsonUtility.getJsonString(response, "r", null);
				return result;
			}
			
		}, new ResponseErrorListener());
				
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	private String cache;
	
	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {
		// The cached value is null until onDataSet has stored one.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(String dataSet) {
		this.cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return UpdateProfileUtiliy.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
