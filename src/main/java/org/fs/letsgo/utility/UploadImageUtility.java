/*
 * Uploads an image through a single shared network helper and keeps the last image id it was
 * handed. fetchDataSet builds an UploadImageRequest from an api key and a JSON body, attaches a
 * parser that pulls the id out of the response, and submits it on the application-wide request
 * queue with the caller's callback. onDataSet stores a value in cache, and getDataSet passes that
 * cached value to a callback with the success state.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.UploadImageRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class UploadImageUtility extends BaseNetworkUtility<JSONObject, String> {

	/**
	 * Singleton
	 */
	private static UploadImageUtility sharedInstace;

	private String cache;

	private UploadImageUtility() {
	}

	/**
	 * Singleton
	 * 
	 * @return Instance
	 */
	private static UploadImageUtility newInstance() {
		final UploadImageUtility instance = new UploadImageUtility();
		return instance;
	}

	/**
	 * Singleton access
	 * 
	 * @return Shared instance
	 */
	public static UploadImageUtility sharedInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (sharedInstace == null)
			sharedInstace = UploadImageUtility.newInstance();
		return sharedInstace;
	}

	public void fetchDataSet(final OnJobDoneListener<String> callback, String apiKey, JSONObject body) {

		final UploadImageRequest request = UploadImageRequest.newInstance(apiKey, body,
				new ResponseListener<JSONObject>() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * org.fs.letsgo.core.BaseNetworkUtility.ResponseListener#parse
					 * (java.lang.Object)
					 */
					@Override
					public String parse(JSONObject object) {
						log(Log.ERROR, object.toString());
						// The image id is read from the "r" field of the response JSON, and the
						// parsed String is the value this listener produces.
						String imageId = JsonUtility.getJsonString(object, "r", null);
						return imageId;
					}

				}, new ResponseErrorListener());

		fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.fs.letsgo.core.BaseNetworkUtility#getDataSet(org.fs.letsgo.listener
	 * .OnJobDoneListener)
	 */
	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {
		// Before onDataSet has run, cache is null, so the callback receives null together with the
		// success state.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.fs.letsgo.core.BaseNetworkUtility#onDataSet(java.lang.Object)
	 */
	@Override
	protected void onDataSet(String dataSet) {
		cache = dataSet;
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return UploadImageUtility.class.getSimpleName();
	}

}
