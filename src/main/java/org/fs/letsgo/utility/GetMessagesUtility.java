/*
 * Loads a list of messages with a MessagesRequest on the application-wide request queue and keeps
 * the latest list in one shared instance. The request's parser turns the array under KEY_MESSAGES
 * into Message objects. onDataSet stores the list it is given in cache, and getDataSet reports
 * that list back to a callback as SUCESS. Unlike the other utilities here, it gives no log tag and
 * reports logging as disabled.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Message;
import org.fs.letsgo.request.MessagesRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessagesUtility extends
		BaseNetworkUtility<JSONObject, List<Message>> {

	private static final String KEY_MESSAGES = "data";

	/**
	 * Created lazily by sharedInstance on first call and reused after that.
	 */
	private static GetMessagesUtility sharedInstance = null;

	private List<Message> cache = null;

	private static GetMessagesUtility newInstance() {
		return new GetMessagesUtility();
	}

	public static GetMessagesUtility sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<Message>> callback,
			JSONObject json) {

		MessagesRequest request = MessagesRequest.newInstance(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<Message> parse(JSONObject response) {

						// response is dereferenced here with no null check, so parse expects a
						// non-null response.
						log(Log.ERROR, response.toString());

						JSONArray array = JsonUtility.getJsonArray(response,
								KEY_MESSAGES, null);

						return Message.fromArray(array);
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<Message>> callback) {
		// Reports the cached list, which is null until onDataSet has stored one.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(List<Message> dataSet) {
		cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		// Returns no tag, and isLogEnabled below returns false.
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

}
