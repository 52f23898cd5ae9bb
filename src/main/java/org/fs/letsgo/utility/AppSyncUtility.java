/*
 * Posts a JSON body as an AppSyncRequest on the shared request queue and turns the whole reply
 * object into an AppSync model through AppSync.fromJsonObject. sharedInstance() lazily creates one
 * instance and reuses it. fetchDataSet hands the request and listener to the base class
 * fetchRequest. The onDataSet and getDataSet hooks keep the last AppSync and return it to a
 * listener as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.AppSync;
import org.fs.letsgo.request.AppSyncRequest;
import org.json.JSONObject;

public class AppSyncUtility extends BaseNetworkUtility<JSONObject, AppSync> {

	private static AppSyncUtility sharedInstance;

	/**
	 * Last AppSync stored by onDataSet. It starts as null and is shared by all users of the single
	 * instance.
	 */
	private AppSync mDataSet = null;

	private AppSyncUtility() {

	}

	public static AppSyncUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = AppSyncUtility.newInstance();
		}
		return sharedInstance;
	}

	private static AppSyncUtility newInstance() {
		return new AppSyncUtility();
	}

	public void fetchDataSet(OnJobDoneListener<AppSync> callback, JSONObject json) {
		AppSyncRequest request = AppSyncRequest.newInstance(json, new ResponseListener<JSONObject>() {
			@Override
			public AppSync parse(final JSONObject json) {
				// Writes the raw reply to the log at ERROR level before parsing; isLogEnabled
				// returns true for this class.
				AppSyncUtility.this.log(Log.ERROR, json.toString());
				return AppSync.fromJsonObject(json);
			}
		}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	@Override
	protected void getDataSet(OnJobDoneListener<AppSync> callback) {
		// Replies from memory with whatever was stored, null included, always tagged SUCESS.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, mDataSet);
	}

	@Override
	protected void onDataSet(AppSync dataSet) {
		mDataSet = dataSet;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getLogTag()
	 */
	@Override
	protected String getLogTag() {
		return AppSyncUtility.class.getSimpleName();
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
