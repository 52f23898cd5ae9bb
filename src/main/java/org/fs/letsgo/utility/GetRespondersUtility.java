/*
 * Fetches responders with a RespondersRequest and keeps the latest parsed Responder list in one
 * shared instance. The parser logs the raw reply, takes its data array and converts it with
 * Responder.fromArray. fetchRequest then sends the request on the application-wide queue with the
 * caller's callback. onDataSet keeps the list it is given, and getDataSet reports that list as
 * SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Responder;
import org.fs.letsgo.request.RespondersRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetRespondersUtility extends
		BaseNetworkUtility<JSONObject, List<Responder>> {

	private List<Responder> dataSet;

	private static GetRespondersUtility sharedInstance;

	/**
	 * Private, so the only way to get an instance is newInstance through sharedInstance.
	 */
	private GetRespondersUtility() {

	}

	private static GetRespondersUtility newInstance() {

		return new GetRespondersUtility();
	}

	public static GetRespondersUtility sharedInstance() {
		if (sharedInstance == null) {

			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<Responder>> callback,
			JSONObject json) {

		RespondersRequest request=RespondersRequest.newInstance(json, new ResponseListener<JSONObject>() {

			@Override
			public List<Responder> parse(JSONObject json) {

				log(Log.ERROR, json.toString());
				
				// Only the array under data is converted; other keys of the reply are ignored.
				JSONArray array=JsonUtility.getJsonArray(json, "data", null);
				return Responder.fromArray(array);
			}
		}, new ResponseErrorListener());
		
		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<Responder>> callback) {

		// Reports the stored list, null until onDataSet has run.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, dataSet);
	}

	@Override
	protected void onDataSet(List<Responder> dataSet) {
		// The parameter shadows the field, so this is required for the field to be updated.
		this.dataSet = dataSet;

	}

	@Override
	protected String getLogTag() {

		return GetRespondersUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {

		return true;
	}

}
