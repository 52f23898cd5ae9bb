/*
 * Sends a JSON body as a BlockUserRequest on the shared request queue and keeps only the reply's
 * "r" string. sharedInstance() lazily creates one object and reuses it. No constructor is
 * declared, so Java supplies a public no-argument one. fetchDataSet delegates sending to the base
 * class fetchRequest, while onDataSet stores a string and getDataSet returns it as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.request.BlockUserRequest;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class BlockUserUtility extends BaseNetworkUtility<JSONObject, String> {

	// PROPERTIES
	private static BlockUserUtility sharedInstance;
	/**
	 * Most recent string passed to onDataSet; null before the first one.
	 */
	private String cache;

	// FACTORY
	private static BlockUserUtility newInstance() {
		BlockUserUtility utility = new BlockUserUtility();
		return utility;
	}

	// PUBLIC METHODS
	public static BlockUserUtility sharedInstance() {
		// Creates the instance when none exists yet; every later call returns that same object.
		if (sharedInstance == null)
			sharedInstance = BlockUserUtility.newInstance();
		return sharedInstance;
	}

	public void fetchDataSet(OnJobDoneListener<String> callback, JSONObject json) {
		BlockUserRequest request = BlockUserRequest.newInstance(json,
				new ResponseListener<JSONObject>() {
					@Override
					public String parse(final JSONObject response) {
						// The "r" lookup uses null as its default, so a reply lacking the key
						// yields null rather than a string.
						final String result = JsonUtility.getJsonString(response, "r", null);
						return result;
					}
				}, new ResponseErrorListener());
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);

	}

	@Override
	protected void getDataSet(OnJobDoneListener<String> callback) {

		// Makes no network call; it reports the stored string, possibly null, as SUCESS.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, cache);
	}

	@Override
	protected void onDataSet(String dataSet) {
		cache = dataSet;
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getLogTag()
	 */
	@Override
	protected String getLogTag() {
		return BlockUserUtility.class.getSimpleName();
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#isLogEnabled()
	 */
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

}
