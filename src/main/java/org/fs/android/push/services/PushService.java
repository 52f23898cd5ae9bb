/*
 * Queues push work as messages and carries it out in handleOperation: the enqueue methods pack a
 * payload Bundle and an optional OnJobDoneListener into a message for serviceHandler, and
 * handleOperation takes an operation code plus that map, calling PushManager.handlePushBundle or
 * PushManager.notify under a partial wake lock. The listener gets SUCESS only when that call
 * returns true, otherwise FAIL. Bound clients reach the instance through PushServiceBinder.
 */
package org.fs.android.push.services;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

import org.fs.android.push.PushManager;
import org.fs.android.push.backbone.BaseSerialExecutorService;
import org.fs.android.push.listeners.OnJobDoneListener;

public class PushService extends BaseSerialExecutorService {


	//region Constants
	private static final String ATTACHMENT_LISTENER_KEY = "attachment.listener";
	private static final String ATTACHMENT_EXTRA_KEY = "attachment.extra";
	/**
	 * Operation codes travel in Message.what; any other code lands in the default branch and
	 * reports FAIL.
	 */
	private static final int OPERATION_NOTIFY = 852983;
	private static final int OPERATION_HANDLE_NOTIFICATION_PAYLOAD = 852982;
	//endregion

	
	//region Constructor
    public PushService() {
        super("Push Service");
    }
    //endregion
    
	
	//region Service Binder - connection
	@Override
	protected IBinder getServiceBinder() {
		IBinder binder = new PushServiceBinder();
		return binder;
	}

    public class PushServiceBinder extends Binder {
        /**
         * Lets a bound client call the enqueue methods directly on this service instance.
         */
        public PushService getService() {
            return PushService.this;
        }
    }
    //endregion

    
	//region BaseSerialExecutorService implementation
	@SuppressWarnings("unchecked")
	@Override
	public void handleOperation(int operationType, Map<String, Object> attachment) {
		// Starts at FAIL so a false result from PushManager leaves the listener told FAIL.
		int operationStatus = OnJobDoneListener.JobState.FAIL;
		
		// The listener may be null; every branch checks before reporting.
		OnJobDoneListener<Object> listener = (OnJobDoneListener<Object>) attachment.get(ATTACHMENT_LISTENER_KEY);
		Object extra = attachment.get(ATTACHMENT_EXTRA_KEY);
		
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "letsgo.wake.lock");
	    try {
		    wl.acquire(); // power on
		    
			switch (operationType) {
				case OPERATION_HANDLE_NOTIFICATION_PAYLOAD:
					// The extra is cast to Bundle without a check, so callers must put a Bundle in
					// the attachment for both known codes.
					Bundle notificationPayload = (Bundle) extra;
					if (PushManager.sharedInstance().handlePushBundle(notificationPayload)) {
						operationStatus = OnJobDoneListener.JobState.SUCESS;
					}
					if (listener != null) {
						listener.completeJobAsynch(operationStatus);
					}
					break;
					case OPERATION_NOTIFY:
						Bundle payloadToNotify = (Bundle) extra;
						if (PushManager.sharedInstance().notify(payloadToNotify, getApplicationContext())) {
							operationStatus = OnJobDoneListener.JobState.SUCESS;
						}
						if (listener != null) {
							listener.completeJobAsynch(operationStatus);
						}
						break;
				// as default scenario - this is an unknown job
				default:
					if (listener != null) {
						listener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
					}
					break;
			}
	    } finally {
		    // Released in finally so the lock is dropped even if PushManager throws.
		    wl.release(); //power off
	    }
	}
	//endregion
	
	
	//region Rest of the world interface
	public void enqueueHandleNotificationPayloadOperation(Bundle notificationPayload, OnJobDoneListener onJobDoneListener) {
		Message msg = generateMessage(OPERATION_HANDLE_NOTIFICATION_PAYLOAD, onJobDoneListener, notificationPayload);
		serviceHandler.sendMessage(msg);
	}
	//endregion

	public void enqueueNotifyOperation(Bundle notificationPayload, OnJobDoneListener onJobDoneListener) {
		Message msg = generateMessage(OPERATION_NOTIFY, onJobDoneListener, notificationPayload);
		serviceHandler.sendMessage(msg);
	}

	private Message generateMessage(int operationType, OnJobDoneListener<Object> onJobDoneListener, Object extra) {
        // The map keys are the same constants handleOperation reads, so the two methods must stay
        // in step.
        HashMap<String, Object> attachment = new HashMap<>(2);
        attachment.put(ATTACHMENT_LISTENER_KEY, onJobDoneListener);
        attachment.put(ATTACHMENT_EXTRA_KEY, extra);
		Message msg = serviceHandler.obtainMessage();
		msg.what = operationType;
		msg.obj = attachment;
		return msg;
	}

	//region BaseObject implementation
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return PushService.class.getSimpleName();
	}
	//endregion

}
