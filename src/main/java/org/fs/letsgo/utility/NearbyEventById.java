/*
 * Requests one nearby event with the given JSON body and builds a NearbyEvent from the reply's
 * "data" object. The shared instance keeps the last value given to onDataSet in cache, and
 * getDataSet reports it as SUCESS. Logging is on, under the class's simple name.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.request.SingleNearbyEventRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class NearbyEventById extends BaseNetworkUtility<JSONObject, NearbyEvent> {

	public void fetchDataSet(OnJobDoneListener<NearbyEvent> callback,
			JSONObject json) {
		
		SingleNearbyEventRequest request = SingleNearbyEventRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public NearbyEvent parse(JSONObject response) {
				log(Log.ERROR, response.toString());
				// Only the reply's "data" object reaches NearbyEvent.fromJson. The full reply was
				// logged first, at error level.
				JSONObject json = JsonUtility.getJsonObject(response, "data", null);
				return NearbyEvent.fromJson(json);
			}
		
		}, new ResponseErrorListener()
		
		);
		
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	private NearbyEvent cache;
	 
	private static NearbyEventById sharedInstance;

	/**
	 * Lazily creates the single instance. The constructor is private, so this is the only way to
	 * get one.
	 */
	public static NearbyEventById sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		
		return sharedInstance;
	}
	
	private static NearbyEventById newInstance() {
		return new NearbyEventById();
	}
	
	private NearbyEventById() {
		
	}

	@Override
	protected void getDataSet(OnJobDoneListener<NearbyEvent> callback) {
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(NearbyEvent dataSet) {
		this.cache = dataSet;		
	}

	@Override
	protected String getLogTag() {
		return NearbyEventById.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}
	
	

}
