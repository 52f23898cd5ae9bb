/*
 * Handles an incoming push broadcast by holding a partial wake lock while PushManager processes
 * the intent and logs its extras, then releasing it.
 */
package org.fs.letsgo.reciever;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.fs.android.push.PushManager;

/**
 * Handler for recieving GCM Intents
 */
public class GCMBroadcastReciever extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps only the CPU running, which is enough for the synchronous
		// handling below.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"letsgo.wake.lock");

		try {
			wakeLock.acquire();
			PushManager.onNotificationRecieve(context, intent);
			PushManager.sharedInstance().logBundle(intent.getExtras());
		} finally {
			// The release sits in finally, so the lock is dropped even when handling or logging
			// throws.
			wakeLock.release();
		}
	}

}
