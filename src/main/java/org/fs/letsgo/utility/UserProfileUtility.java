/*
 * Loads a user profile through a single shared network helper. fetchDataSet wraps the JSON body in
 * a UserProfileRequest whose parser logs the raw response and builds a Profile from its "data"
 * object. It then queues the request on the application-wide request queue with the caller's
 * callback. onDataSet keeps a Profile in cache, and getDataSet returns it to a callback marked as
 * a success.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Profile;
import org.fs.letsgo.request.UserProfileRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class UserProfileUtility extends
		BaseNetworkUtility<JSONObject, Profile> {

	/**
	 * Singleton
	 */
	private static UserProfileUtility sharedInstance;

	private Profile cache;

	private UserProfileUtility() {
	}

	/**
	 * Singleton
	 * 
	 * @return Instance
	 */
	private static UserProfileUtility newInstance() {
		final UserProfileUtility instance = new UserProfileUtility();
		return instance;
	}

	/**
	 * Singleton access
	 * 
	 * @return Shared instance
	 */
	public static UserProfileUtility sharedInstance() {
		// The first call builds the instance and later calls reuse it, so the cached profile is
		// shared by every caller of sharedInstance.
		if (sharedInstance == null)
			sharedInstance = UserProfileUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(
			final OnJobDoneListener<Profile> callback, JSONObject body) {
		
		final UserProfileRequest request = UserProfileRequest.newInstance(
				body, new ResponseListener<JSONObject>() {
					
					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * org.fs.letsgo.core.BaseNetworkUtility.ResponseListener#
					 * parse (java.lang.Object)
					 */
					@Override
					public Profile parse(
							JSONObject object) {
						log(Log.ERROR, object.toString());
						// The profile fields sit under the nested "data" object, so only that
						// object, not the whole response, is passed to Profile.fromJson.
						JSONObject jsonObject = JsonUtility.getJsonObject(object, "data", null);
						return Profile.fromJson(jsonObject);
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
	protected void getDataSet(OnJobDoneListener<Profile> callback) {
		// Null until onDataSet has stored a profile.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.fs.letsgo.core.BaseNetworkUtility#onDataSet(java.lang.Object)
	 */
	@Override
	protected void onDataSet(Profile dataSet) {
		cache = dataSet;
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		// The simple class name, "UserProfileUtility", serves as the log tag.
		return UserProfileUtility.class.getSimpleName();
	}

}
