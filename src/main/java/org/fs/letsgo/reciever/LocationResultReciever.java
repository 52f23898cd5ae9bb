/*
 * ResultReceiver that unpacks the "location" entry sent by LocationBroadcastReciever and hands it
 * to an optional OnLocationCallback. The Handler given to the constructor picks the thread that
 * runs onReceiveResult.
 */
package org.fs.letsgo.reciever;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.fs.letsgo.listener.OnLocationCallback;

public class LocationResultReciever extends ResultReceiver {

	public static final String KEY_RESULT_RECIEVER = "bundle.broadcast.reciever.callback";

	private OnLocationCallback callback;

	/**
	 * Returns this so that construction and callback assignment can be chained in one expression.
	 */
	public LocationResultReciever setCallback(OnLocationCallback callback) {
		this.callback = callback;
		return this;
	}

	public LocationResultReciever(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		Location location = resultData.getParcelable("location");
		// Without a callback the received location is discarded.
		if (callback != null) {
			callback.onRecieverLocation(location);
		}
	}

}
