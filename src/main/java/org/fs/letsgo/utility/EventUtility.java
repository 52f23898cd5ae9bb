/*
 * Sends a JSON body as an EventRequest on the shared request queue, attaching a response listener
 * and an error listener. sharedInstance() lazily creates one object and returns it to every
 * caller. The base class fetchRequest takes the request together with the caller's callback.
 * onDataSet stores an Event in a field, and getDataSet returns that field as SUCESS.
 */
package org.fs.letsgo.utility;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.core.BaseNetworkUtility;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.request.EventRequest;
import org.json.JSONObject;

public class EventUtility extends BaseNetworkUtility<JSONObject, Event> {

	// PROPERTIES
	private static EventUtility sharedInstance;
	/**
	 * Last Event stored by onDataSet; null before the first one.
	 */
	private Event event;
	
	// CONSTRUCTORS
	private EventUtility() {
		
	}
	
	// FACTORY
	private static EventUtility newInstance() {
		EventUtility utility = new EventUtility();
		return utility;
	}
	
	// PUBLIC METHODS
	public static EventUtility sharedInstance() {
		// The object is built on the first call only and reused afterwards.
		if (sharedInstance == null) {
			sharedInstance = EventUtility.newInstance();
		}
		return sharedInstance;
	}
	
	public void fetchDataSet(OnJobDoneListener<Event> callback, JSONObject json) {
		EventRequest request = EventRequest.newInstance(json, 
				new ResponseListener<JSONObject>() {
					@Override
					public Event parse(final JSONObject response) {
						
						return null;
					}
				}, new ResponseErrorListener());
					
		
		super.fetchRequest(request, LetsGoApplication.requestQueue, callback);
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#getDataSet(org.fs.letsgo.listener.OnJobDoneListener)
	 */
	@Override
	protected void getDataSet(OnJobDoneListener<Event> callback) {
		// Makes no request; it reports whatever Event is held, null included, as SUCESS.
		callback.completeJob(OnJobDoneListener.JobState.SUCESS, event);
	}

	/* (non-Javadoc)
	 * @see org.fs.letsgo.core.BaseNetworkUtility#onDataSet(java.lang.Object)
	 */
	@Override
	protected void onDataSet(Event dataSet) {
		event = dataSet;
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
