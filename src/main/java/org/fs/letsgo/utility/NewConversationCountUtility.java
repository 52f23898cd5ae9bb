/*
 * Fetches two counters from the server and returns them as a two-item list of strings. The shared
 * instance stores the last list given to onDataSet, and getDataSet hands it back as SUCESS. The
 * full reply is logged under the class's simple name.
 */
package org.fs.letsgo.utility;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.NewConversationCountRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class NewConversationCountUtility extends
		BaseNetworkUtility<JSONObject, List<String>> {

	private static NewConversationCountUtility sharedInstance;

	private static NewConversationCountUtility newInstance() {
		return new NewConversationCountUtility();
	}

	public static NewConversationCountUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<String>> callback,
			JSONObject json) {
		NewConversationCountRequest request = NewConversationCountRequest
				.newInstance(json, new ResponseListener<JSONObject>() {

					@Override
					public List<String> parse(JSONObject response) {
						log(Log.ERROR, response.toString());

						// The order is fixed: index 0 holds "messageCount" and index 1 holds
						// "notifCount", so readers must index by position. An entry is added for
						// each key whatever getJsonString returns, so the list always has size
						// two.
						List<String> counts = new ArrayList<String>();
						counts.add(JsonUtility.getJsonString(response, "messageCount", null));
							counts.add(JsonUtility.getJsonString(response, "notifCount", null));
							
						return counts;
					}

				}, new ResponseErrorListener()

				);

		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	/**
	 * Package-private, so other classes in this package can read it directly.
	 */
	List<String> cache;

	@Override
	protected void getDataSet(OnJobDoneListener<List<String>> callback) {
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);

	}

	@Override
	protected void onDataSet(List<String> dataSet) {
		this.cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return NewConversationCountUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
