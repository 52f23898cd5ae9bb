/*
 * Submits a post with a MakePostRequest and turns the whole reply into one MakePost object instead
 * of reading a single key or array. fetchDataSet logs the raw reply inside the parser and sends
 * the request through fetchRequest on the application-wide queue. The one shared instance stores a
 * MakePost in cache through onDataSet, and getDataSet reports it with SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.MakePost;
import org.fs.letsgo.request.MakePostRequest;
import org.json.JSONObject;

public class MakePostUtility extends
		BaseNetworkUtility<JSONObject, MakePost> {
	
	/**
	 * Holds the last MakePost passed to onDataSet; null until then.
	 */
	private MakePost cache;

	private static MakePostUtility sharedInstance;

	private MakePostUtility() {

	}

	private static MakePostUtility newInstance() {

		return new MakePostUtility();
	}
	
	public static MakePostUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<MakePost> callback, JSONObject json) {

		MakePostRequest request = MakePostRequest.newInstance(json,
				new ResponseListener<JSONObject>() {

					@Override
					public MakePost parse(JSONObject response) {
						
						// Dereferences response for logging, so parse expects a non-null reply.
						log(Log.ERROR, response.toString());
						
						// Passes the entire response object, not a nested array, to
						// MakePost.fromJson.
						return MakePost.fromJson(response);
					}
				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);
	
	}

	@Override
	protected void getDataSet(OnJobDoneListener<MakePost> callback) {

		// Reports the cached post as SUCESS even when it is still null.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(MakePost dataSet) {
		cache = dataSet;
	}

	@Override
	protected String getLogTag() {
		return MakePostUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
