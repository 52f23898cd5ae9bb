/*
 * Sends a message through SendMessageRequest and, when the server confirms it, turns the reply's
 * "data" object into a Message. The shared instance caches the last Message given to onDataSet,
 * and getDataSet reports it as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Message;
import org.fs.letsgo.request.SendMessageRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class SendMessageUtility extends
		BaseNetworkUtility<JSONObject, Message> {

	private SendMessageUtility() {

	}

	private static SendMessageUtility sharedInstance;

	private static SendMessageUtility newInstance() {
		return new SendMessageUtility();
	}

	public static SendMessageUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<Message> callback,
			JSONObject json) {
		
		SendMessageRequest request = SendMessageRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public Message parse(JSONObject response) {
				log(Log.ERROR, response.toString());
				
				String result = JsonUtility.getJsonString(response, "r", null);

				// Only a non-null "r" equal to "OK", in any letter case, yields a Message, so "ok"
				// or "Ok" pass. "FAIL", an empty string or a missing "r" return null, and in those
				// cases "data" is not read at all. The null check comes first, so equalsIgnoreCase
				// is never called on null.
				return ((result != null) && (result.equalsIgnoreCase("OK"))) ? 
						Message.fromJson(JsonUtility.getJsonObject(response, "data", null)) : null;
			}
		
		}, new ResponseErrorListener());
		
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	private Message cache;

	@Override
	protected void getDataSet(OnJobDoneListener<Message> callback) {
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(Message dataSet) {
		this.cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return SendMessageUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
