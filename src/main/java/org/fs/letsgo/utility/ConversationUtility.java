/*
 * Requests a JSON body as a ConversationRequest on the shared queue and converts the reply's
 * "data" array into a list of Conversation models. sharedInstance() lazily makes one object that
 * all callers share. fetchDataSet logs the raw reply, pulls the array and calls
 * Conversation.fromArray before the base class hands the result on. onDataSet and getDataSet keep
 * the last list and return it as SUCESS.
 */
package org.fs.letsgo.utility;

import java.util.List;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Conversation;
import org.fs.letsgo.request.ConversationRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationUtility extends
		BaseNetworkUtility<JSONObject, List<Conversation>> {

	// PROPERTIES
	private static ConversationUtility sharedInstance;
	/**
	 * Last conversation list given to onDataSet. It is null until one arrives and is shared by
	 * every caller.
	 */
	private List<Conversation> cache;

	// CONSTRUCTORS
	private ConversationUtility() {

	}

	// FACTORY
	private static ConversationUtility newInstance() {
		ConversationUtility utility = new ConversationUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static ConversationUtility sharedInstance() {
		// Creates the instance only when none exists; later calls get the same object.
		if (sharedInstance == null)
			sharedInstance = ConversationUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<Conversation>> callback,
			JSONObject json) {
		ConversationRequest request = ConversationRequest.newInstance(json,
				new ResponseListener<JSONObject>() {
					@Override
					public List<Conversation> parse(final JSONObject response) {
						// Logs the full reply at ERROR level; logging is switched on for this
						// class by isLogEnabled.
						ConversationUtility.this.log(Log.ERROR, response.toString());
						// With null as the default, a reply lacking "data" leaves array null. That
						// null is handed straight to Conversation.fromArray.
						final JSONArray array = JsonUtility.getJsonArray(response, "data", null);
						final List<Conversation> conversations = Conversation.fromArray(array);
						return conversations;
					}
				}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<Conversation>> callback) {

		// Serves the stored list, which may be null, as SUCESS without sending a request.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(List<Conversation> dataSet) {
		cache = dataSet;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getLogTag()
	 */
	@Override
	protected String getLogTag() {
		return ConversationUtility.class.getSimpleName();
	}
	
	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {

		return true;
	}
}
