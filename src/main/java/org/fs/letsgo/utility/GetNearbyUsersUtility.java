/*
 * Loads nearby users with a NearByUsersRequest and stores the parsed User list in one shared
 * instance. The parser logs the raw response at warning level, reads its data array and converts
 * it with User.fromJsonArray. fetchRequest sends the request on the application-wide queue with
 * the caller's callback. onDataSet stores the list it is given, and getDataSet hands it back
 * through onJobDone rather than completeJob.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.User;
import org.fs.letsgo.request.NearByUsersRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyUsersUtility
		extends
		BaseNetworkUtility<JSONObject, List<User>> {

	/**
	 * Has no initializer, so it starts as null and sharedInstance creates the instance on its
	 * first call.
	 */
	private static GetNearbyUsersUtility sharedInstance;
	private List<User> cache;

	private static GetNearbyUsersUtility newInstance() {
		return new GetNearbyUsersUtility();
	}

	public static GetNearbyUsersUtility sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;

	}

	public void fetchDataSet(OnJobDoneListener<List<User>> callback,
			JSONObject json) {

		NearByUsersRequest request = NearByUsersRequest.newInstance(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<User> parse(JSONObject response) {

						// Logs at WARN, where the other utilities use ERROR; response is
						// dereferenced, so it must be non-null.
						log(Log.WARN, response.toString());
						JSONArray array = JsonUtility.getJsonArray(response,
								"data", null);

						return User.fromJsonArray(array);

					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<User>> callback) {
		// Reports through onJobDone with the integer code 1 instead of completeJob with a JobState
		// as the sibling utilities do; cache is null until onDataSet stores a list.
		callback.onJobDone(1, cache);

	}

	@Override
	protected void onDataSet(List<User> dataSet) {
		cache = dataSet;

	}

	@Override
	protected String getLogTag() {

		return GetNearbyUsersUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {

		return true;
	}

}
