/*
 * Sends a JSON body as a CategoriesRequest on the shared request queue and turns the reply's
 * "data" array into a list of Category models through Category.fromJsonArray. sharedInstance()
 * creates the single instance on first call through the private factory newInstnace().
 * fetchDataSet passes the request and caller's listener to the base class fetchRequest. onDataSet
 * keeps the parsed list, and getDataSet returns it as SUCESS.
 */
package org.fs.letsgo.utility;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.request.CategoriesRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoriesUtility extends
		BaseNetworkUtility<JSONObject, List<Category>> {

	// PROPERTIES
	private static GetCategoriesUtility sharedInstance;
	/**
	 * Last category list stored by onDataSet; null before any is stored, and shared by all
	 * callers.
	 */
	private List<Category> cache;

	// CONSTRUCTORS
	private GetCategoriesUtility() {
		
	}

	// FACTORY
	private static GetCategoriesUtility newInstnace() {
		GetCategoriesUtility utility = new GetCategoriesUtility();
		return utility;
	}

	public void fetchDataSet(OnJobDoneListener<List<Category>> callback, JSONObject json) {
		CategoriesRequest request = CategoriesRequest.newInstance(json, new ResponseListener<JSONObject>() {
			@Override
			public List<Category> parse(final JSONObject response) {
				// Uses null as the default, so a reply without "data" passes null to
				// Category.fromJsonArray.
				final JSONArray array = JsonUtility.getJsonArray(response, "data", null);
				final List<Category> categories = Category.fromJsonArray(array);
				return categories;
			}
		}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	/**
	 * Builds the instance only while the field is null; every later call gets the same object and
	 * cache.
	 */
	public static GetCategoriesUtility sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstnace();
		}
		return sharedInstance;
	}
	
	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getDataSet(org.fs.letsgo.listener.OnJobDoneListener)
	 */
	@Override
	protected void getDataSet(OnJobDoneListener<List<Category>> callback) {
		// Answers from the cached list, null included, without sending a request, always as
		// SUCESS.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#onDataSet(java.lang.Object)
	 */
	@Override
	protected void onDataSet(List<Category> dataSet) {
		cache = dataSet;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getLogTag()
	 */
	@Override
	protected String getLogTag() {
		// Returns null as the tag; isLogEnabled below returns false.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return false;
	}

}
