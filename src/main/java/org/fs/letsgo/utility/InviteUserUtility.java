/*
 * Sends a request built from the caller's JSON through a BlockUserRequest and returns the string
 * found under key r of the reply. It follows the shape of the other string-result utilities: one
 * lazily created shared instance, a cache field set by onDataSet, and getDataSet reporting that
 * cache as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.BlockUserRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class InviteUserUtility extends
		BaseNetworkUtility<JSONObject, String> {

	private String cache;

	/**
	 * Created on the first sharedInstance call; because the class has no private constructor,
	 * other code can still create separate instances.
	 */
	private static InviteUserUtility sharedInstance;

	private static InviteUserUtility newInstance() {
		return new InviteUserUtility();
	}

	public static InviteUserUtility sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		// The request type is BlockUserRequest; its parser keeps only the r string of the reply.
		BlockUserRequest request=BlockUserRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public String parse(JSONObject response) {
		
				String result=JsonUtility.getJsonString(response, "r", null);
				return result;
			}
		}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Reports the cached string as SUCESS, null until onDataSet has stored one.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(String dataSet) {
		cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return InviteUserUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
