/*
 * Sends a string parameter through a GeocoderApiRequest on the shared request queue and flattens
 * the reply into one list of AddressObject. For each entry of the "results" array it converts that
 * entry's "address_components" array and appends the models produced. sharedInstance() lazily
 * creates the single instance. The base class fetchRequest delivers the parsed list to the
 * caller's callback. onDataSet and getDataSet keep the last list and return it as SUCESS.
 */
package org.fs.letsgo.utility;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.AddressObject;
import org.fs.letsgo.request.GeocoderApiRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeoCodeUtility extends BaseNetworkUtility<JSONObject, List<AddressObject>> {

	// PROPERTIES
	private static GeoCodeUtility sharedInstance;
	/**
	 * Package-private cache of the last list passed to onDataSet; null until one is stored.
	 */
	List<AddressObject> cache;
	
	
	// CONSTRUCTORS
	private GeoCodeUtility() {
		
	}
	
	// FACTORY
	private static GeoCodeUtility newInstance() {
		GeoCodeUtility utility = new GeoCodeUtility();
		return utility;
	}
	
	// PUBLIC METHODS
	public static GeoCodeUtility sharedInstance() {
		// The instance is made on the first call and returned on every later call.
		if (sharedInstance == null) {
			sharedInstance = GeoCodeUtility.newInstance();
		}
		return sharedInstance;
	}
	
	/**
	 * The parameters are final, but only param is used, handed straight to
	 * GeocoderApiRequest.newInstance.
	 */
	public void fetchDataSet(final OnJobDoneListener<List<AddressObject>> callback, final String param) {
		
			
		GeocoderApiRequest request = GeocoderApiRequest.newInstance(param, new ResponseListener<JSONObject>() {
			@Override
			public List<AddressObject> parse(final JSONObject response) {
				// Starts as an empty list, so the parser returns an empty list rather than null
				// when "results" is missing or empty.
				List<AddressObject> objs = new ArrayList<AddressObject>();
				final JSONArray array = JsonUtility.getJsonArray(response, "results", null);
				if (array != null) {
					// Example: two results holding 3 and 2 address components yield one list of 5
					// objects, in result order.
					for (int i = 0; i < array.length(); i++) {
						final JSONObject json = JsonUtility.getArrayObject(array, i, null);
						// Entries that cannot be read as objects come back as the null default and
						// are skipped.
						if (json != null) {
							final JSONArray jsonArray = JsonUtility.getJsonArray(json, "address_components", null);
							final List<AddressObject> list = AddressObject.fromJsonArray(jsonArray);
							// Only non-empty lists are appended. A null or empty conversion adds
							// nothing, so an entry without components does not stop the other
							// entries.
							if (list != null && list.size() > 0) {
								objs.addAll(list);
							}
						}
					}
				}
				return objs;
			}
		}, new ResponseErrorListener());
		
		// REQUEST IT
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
		
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getDataSet(org.fs.letsgo.listener.OnJobDoneListener)
	 */
	@Override
	protected void getDataSet(OnJobDoneListener<List<AddressObject>> callback) {
		// Returns the cached list, possibly null, as SUCESS without a request.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#onDataSet(java.lang.Object)
	 */
	@Override
	protected void onDataSet(List<AddressObject> dataSet) {
		cache = dataSet;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getLogTag()
	 */
	@Override
	protected String getLogTag() {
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
