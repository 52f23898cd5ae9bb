/*
 * Passes each received broadcast to PushManager.onNotificationRecieve while a partial wake lock
 * keeps the CPU running; logging is on and tagged with the class's simple name.
 */
package org.fs.android.push.boradcastrecievers;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.fs.android.push.PushManager;
import org.fs.android.push.backbone.BaseBroadcastReceiver;

public class LetsgoBroadcastReciever extends BaseBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "letsgo.wake.lock");
		try {
			wl.acquire(); // power on
			PushManager.onNotificationRecieve(context, intent);
		} finally {
			// Released in finally so the lock is dropped even if the handler throws.
			wl.release(); //power off
		}
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return LetsgoBroadcastReciever.class.getSimpleName();
	}

}
