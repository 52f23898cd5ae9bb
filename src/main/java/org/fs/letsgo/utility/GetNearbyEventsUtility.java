/*
 * Requests nearby events with a NearByEventsRequest and keeps the latest parsed list in one shared
 * instance. fetchDataSet pairs the request with a parser that reads the array under KEY_DATA and
 * converts it with NearbyEvent.fromArray. It then passes the request, the application's request
 * queue and the caller's callback to fetchRequest. onDataSet keeps the list it is given, and
 * getDataSet reports it with SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.request.NearByEventsRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyEventsUtility
		extends
		BaseNetworkUtility<JSONObject, List<NearbyEvent>> {

	private static final String KEY_DATA = "data";

	/**
	 * Created on the first sharedInstance call; all callers then share it and its stored list.
	 */
	private static GetNearbyEventsUtility sharedInstance = null;
	/**
	 * Has the same name as the onDataSet parameter, which is why onDataSet must assign through
	 * this.
	 */
	private List<NearbyEvent> dataSet = null;

	private static GetNearbyEventsUtility newInstance() {
		return new GetNearbyEventsUtility();
	}

	public static GetNearbyEventsUtility sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<NearbyEvent>> callback,
			JSONObject json) {

		NearByEventsRequest request = NearByEventsRequest.newInstace(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<NearbyEvent> parse(JSONObject response) {

						// The array is read before the response is logged; both steps dereference
						// response, so it must be non-null.
						JSONArray array = JsonUtility.getJsonArray(response,
								KEY_DATA, null);
						log(Log.ERROR, response.toString());
						return NearbyEvent.fromArray(array);
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<NearbyEvent>> callback) {
		// Reports the stored list as SUCESS, null until onDataSet has run.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, dataSet);
	}

	@Override
	protected void onDataSet(List<NearbyEvent> dataSet) {
		this.dataSet = dataSet;
	}

	@Override
	protected String getLogTag() {

		return GetNearbyEventsUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {

		return true;
	}

}
