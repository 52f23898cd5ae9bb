/*
 * Loads photos with a PhotoRequest and keeps the latest parsed Photo list in one shared instance.
 * fetchDataSet builds the request with a parser that logs the response, reads its data array and
 * converts it with Photo.fromArray. It then hands everything to fetchRequest on the
 * application-wide queue. onDataSet stores the list it is given in cache, and getDataSet reports
 * that cache as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Photo;
import org.fs.letsgo.request.PhotoRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhotosUtility extends
		BaseNetworkUtility<JSONObject, List<Photo>> {

	private static GetPhotosUtility sharedInstance;

	private List<Photo> cache;

	/**
	 * Private, so other classes cannot construct it and must go through sharedInstance.
	 */
	private GetPhotosUtility() {

	}

	private static GetPhotosUtility newInstance() {

		return new GetPhotosUtility();
	}

	public static GetPhotosUtility sharedInstance() {

		// The if has no braces: only the assignment is conditional, and the return always runs.
		if (sharedInstance == null)
			sharedInstance = newInstance();

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<Photo>> callback,
			JSONObject json) {
		PhotoRequest request = PhotoRequest.newInstance(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<Photo> parse(JSONObject response) {

						// Dereferences response for logging, so parse expects a non-null response.
						log(Log.ERROR, response.toString());
						JSONArray array = JsonUtility.getJsonArray(response,
								"data", null);
						return Photo.fromArray(array);
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<Photo>> callback) {
		// Reports cache as SUCESS; it is null until onDataSet has stored a list.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);

	}

	@Override
	protected void onDataSet(List<Photo> dataSet) {
		cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return GetPhotosUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
