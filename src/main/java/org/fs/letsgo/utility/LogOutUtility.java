/*
 * Sends a log-out call with a LogOutRequest built from the caller's JSON and reduces the reply to
 * the string under key r. fetchRequest sends the request on the application-wide queue with the
 * caller's callback. The single shared instance stores a result in cache through onDataSet, and
 * getDataSet reports it as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.LogOutRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class LogOutUtility extends BaseNetworkUtility<JSONObject, String> {

	private String cache;

	private static LogOutUtility sharedInstance;

	private LogOutUtility() {

	}

	/**
	 * The factory is spelled newInstace; sharedInstance is its only caller.
	 */
	private static LogOutUtility newInstace() {

		return new LogOutUtility();
	}

	public static LogOutUtility sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = newInstace();
		}
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {

		LogOutRequest request = LogOutRequest.newInstance(json,
				new ResponseListener<JSONObject>() {

					@Override
					public String parse(JSONObject json) {

						// Here json is the parser's own parameter, the server reply, which shadows
						// fetchDataSet's json; only its r string is kept.
						String result = JsonUtility.getJsonString(json,
								"r", null);
						return result;
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Reports the cached string, which is null until onDataSet has run.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(String dataSet) {
		cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return LogOutUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
