/*
 * Relays a Location carried in a broadcast's extras to a ResultReceiver found in the same extras,
 * repackaging it under the "location" key with RESULT_OK.
 */
package org.fs.letsgo.reciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

public class LocationBroadcastReciever extends BroadcastReceiver {

	/**
	 * Same string as LocationResultReciever.KEY_RESULT_RECIEVER, so whoever sends the broadcast
	 * must store the receiver under this key.
	 */
	private static final String KEY_RESULT_RESCIEVER = "bundle.broadcast.reciever.callback";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Location location = extras.getParcelable("location");
		ResultReceiver res = (ResultReceiver) extras
				.getParcelable(KEY_RESULT_RESCIEVER);
		// With no receiver in the extras, the location is dropped silently.
		if (res != null) {
			Bundle b = new Bundle();
			b.putParcelable("location", location);
			res.send(Activity.RESULT_OK, b);
		}
	}

}
