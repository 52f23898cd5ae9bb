/*
 * Fetches events with a MyEventsRequest and parses them into the same NearbyEvent model that
 * GetNearbyEventsUtility uses, but keeps them in a separate shared instance and cache. The parser
 * logs the raw reply, reads its data array and converts it with NearbyEvent.fromArray.
 * fetchRequest sends the request with the caller's callback. onDataSet stores the list it is
 * given, and getDataSet reports it as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.request.MyEventsRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventsUtility extends
		BaseNetworkUtility<JSONObject, List<NearbyEvent>> {

	private List<NearbyEvent> cache;

	/**
	 * The field is spelled sharedInstnace; only sharedInstance reads and writes it, creating the
	 * instance on first call.
	 */
	private static MyEventsUtility sharedInstnace;

	private MyEventsUtility() {
	}

	private static MyEventsUtility newInstance() {

		return new MyEventsUtility();
	}

	public static MyEventsUtility sharedInstance() {

		if (sharedInstnace == null) {
			sharedInstnace = newInstance();
		}

		return sharedInstnace;
	}

	public void fetchDataSet(OnJobDoneListener<List<NearbyEvent>> callback,
			JSONObject json) {

		// The factory on MyEventsRequest is spelled newInstnace.
		MyEventsRequest request = MyEventsRequest.newInstnace(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<NearbyEvent> parse(JSONObject response) {

						log(Log.ERROR, response.toString());
						// Reads the array under data after logging; response is dereferenced
						// twice, so it must be non-null.
						JSONArray array = JsonUtility.getJsonArray(response,
								"data", null);
						return NearbyEvent.fromArray(array);
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<NearbyEvent>> callback) {
		// Reports the cached list, null until onDataSet has stored one.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);

	}

	@Override
	protected void onDataSet(List<NearbyEvent> dataSet) {
		cache = dataSet;

	}

	@Override
	protected String getLogTag() {
		return MyEventsUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
