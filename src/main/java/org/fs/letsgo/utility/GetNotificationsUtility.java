/*
 * Requests notifications with a NotificationsRequest and keeps the most recent parsed list in one
 * shared instance. fetchDataSet pairs the request with a parser that reads the array under
 * KEY_DATA and converts it with Notification.fromArray. It then gives the request, the
 * application's request queue and the caller's callback to fetchRequest. onDataSet keeps the list
 * it is given, and getDataSet replays it with SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Notification;
import org.fs.letsgo.request.NotificationsRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNotificationsUtility
		extends
		BaseNetworkUtility<JSONObject, List<Notification>> {

	private static final String KEY_DATA = "data";

	/**
	 * Created lazily by sharedInstance and shared by every caller afterwards.
	 */
	private static GetNotificationsUtility sharedInstance = null;
	private List<Notification> dataSet = null;

	private static GetNotificationsUtility newInstance() {
		return new GetNotificationsUtility();
	}

	public static GetNotificationsUtility sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<Notification>> callback,
			JSONObject json) {

		NotificationsRequest request = NotificationsRequest.newInstace(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<Notification> parse(JSONObject response) {

						// The array is read before the raw response is logged; both dereference
						// response, so parse needs a non-null response.
						JSONArray array = JsonUtility.getJsonArray(response,
								KEY_DATA, null);
						log(Log.ERROR, response.toString());
						return Notification.fromArray(array);
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<Notification>> callback) {
		// Reports the stored list as SUCESS, which is null before onDataSet has run.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, dataSet);
	}

	@Override
	protected void onDataSet(List<Notification> dataSet) {
		// The parameter shadows the field; without this the value would be assigned to the
		// parameter itself and the field would stay null.
		this.dataSet = dataSet;
	}

	@Override
	protected String getLogTag() {

		return GetNotificationsUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {

		return true;
	}

}
