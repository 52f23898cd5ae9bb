/*
 * Fetches a list of common likes from the server with a CommonLikesRequest and keeps that list and
 * a friends list in one shared instance. fetchDataSet pairs the request with a parser that turns
 * the response's data and friends arrays into Like and Friend lists. It then hands the request,
 * the application-wide request queue and the caller's callback to fetchRequest. Friends are
 * written to a field during parsing. onDataSet stores the list it is given in cache, and
 * getDataSet reports that cache as SUCESS.
 */
package org.fs.letsgo.utility;

import android.util.Log;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Friend;
import org.fs.letsgo.model.Like;
import org.fs.letsgo.request.CommonLikesRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommonLikesUtility
		extends
		BaseNetworkUtility<JSONObject, List<Like>> {

	/**
	 * Created on the first sharedInstance call; every later caller shares this one instance and
	 * its stored lists.
	 */
	private static GetCommonLikesUtility sharedInstance = null;

	private List<Like> cache = null;
	/**
	 * Set during parse, so it holds the friends from the latest non-null response and stays null
	 * until one has been parsed.
	 */
	private List<Friend> friends = null;

	private static GetCommonLikesUtility newInstance() {
		return new GetCommonLikesUtility();
	}

	public static GetCommonLikesUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}

		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<List<Like>> callback,
			JSONObject json) {
		CommonLikesRequest request = CommonLikesRequest.newInstance(json,
				new ResponseListener<JSONObject>() {

					@Override
					public List<Like> parse(JSONObject response) {

						List<Like> list = null;
						// A null response skips all parsing: parse returns null and friends keeps
						// its previous value.
						if (response != null) {
							log(Log.ERROR, response.toString());
							JSONArray array = JsonUtility.getJsonArray(
									response, "data", null);
							JSONArray fArray = JsonUtility.getJsonArray(
									response, "friends", null);

							friends = Friend.fromJsonArray(fArray);
							list = Like.fromArray(array);

						}
						return list;
					}
				}, new ResponseErrorListener());
		fetchRequest(request,
				LetsGoApplication.requestQueue, callback);
	}

	/**
	 * Returns the friends from the most recently parsed response, or null if none has been parsed
	 * yet.
	 */
	public List<Friend> getFriends() {
		return friends;
	}

	@Override
	protected void getDataSet(OnJobDoneListener<List<Like>> callback) {

		// Reports the stored list as SUCESS even when cache is still null.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);

	}

	@Override
	protected void onDataSet(List<Like> dataSet) {

		cache = dataSet;

	}

	@Override
	protected String getLogTag() {

		return GetCommonLikesUtility.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {

		return true;
	}

}
