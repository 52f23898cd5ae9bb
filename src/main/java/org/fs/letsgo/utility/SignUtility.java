/*
 * Sends a sign request body and parses the reply into a SignResponse, while also keeping the
 * reply's "r" string for later reading. One shared instance holds both responseText and the cache
 * that onDataSet fills. getDataSet reports the cache as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.SignResponse;
import org.fs.letsgo.request.SignRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class SignUtility extends
		BaseNetworkUtility<JSONObject, SignResponse> {

	private SignUtility() {

	}
	
	/**
	 * The parser writes this whenever a non-null reply arrives, so getResponseText returns the
	 * value from the most recent such reply. Before any reply has been parsed it is null.
	 */
	private String responseText;

	private static SignUtility sharedInstance = null;
	
	private static SignUtility newInstance() {
		return new SignUtility();
	}
	
	public String getResponseText() {
		return responseText;
	}

	/**
	 * Lazily built; the same instance, and so the same responseText, serves every caller.
	 */
	public static SignUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<SignResponse> callback,
			JSONObject json) {

		SignRequest request = SignRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public SignResponse parse(JSONObject response) {
				log(Log.ERROR, response.toString());
				
				if (response != null) {
					responseText = JsonUtility.getJsonString(response, "r", null);
				}
				
				// SignResponse.fromJsonObject receives the whole reply, not just its "r" value.
				SignResponse signResponse = SignResponse.fromJsonObject(response);
				
				return signResponse;
			}
		
		}, new ResponseErrorListener());
		
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	private SignResponse cache;
	
	@Override
	protected void getDataSet(OnJobDoneListener<SignResponse> callback) {
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
		
	}

	@Override
	protected void onDataSet(SignResponse dataSet) {
		this.cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return SignUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
