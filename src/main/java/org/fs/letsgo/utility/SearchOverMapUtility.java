/*
 * Runs a map search through SearchOverMapRequest and turns the reply's "data" array into a list of
 * NearbyEvent. The shared instance keeps the last list given to onDataSet, and getDataSet hands it
 * back as SUCESS. The full reply is logged under the class's simple name.
 */
package org.fs.letsgo.utility;

import java.util.List;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.request.SearchOverMapRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchOverMapUtility extends
		BaseNetworkUtility<JSONObject, List<NearbyEvent>> {

	private static SearchOverMapUtility newInstance() {
		return new SearchOverMapUtility();
	}

	private SearchOverMapUtility() {

	}

	private static SearchOverMapUtility sharedInstance;

	public static SearchOverMapUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(
			OnJobDoneListener<List<NearbyEvent>> callback, JSONObject json) {

		final SearchOverMapRequest request = SearchOverMapRequest.newInstnace(
				json, new ResponseListener<JSONObject>() {

					@Override
					public List<NearbyEvent> parse(JSONObject response) {

						log(Log.ERROR, response.toString());

						// Only the "data" array is read, and NearbyEvent.fromArray builds the list
						// from it. Any other keys in the reply are ignored.
						JSONArray array = JsonUtility.getJsonArray(response,
								"data", null);
						
						List<NearbyEvent> events = NearbyEvent.fromArray(array);
						
						return events;
					}

				}, new ResponseErrorListener()

		);

		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	/**
	 * Holds the list last passed to onDataSet. getDataSet returns it as it is, or null before any
	 * list is stored.
	 */
	private List<NearbyEvent> cache;
	
	@Override
	protected void getDataSet(OnJobDoneListener<List<NearbyEvent>> callback) {
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);

	}

	@Override
	protected void onDataSet(List<NearbyEvent> dataSet) {
		this.cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		
		return SearchOverMapUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		
		return true;
	}

}
