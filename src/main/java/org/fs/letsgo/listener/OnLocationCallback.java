/*
 * Abstract callback that a subclass implements to receive a Location.
 */
package org.fs.letsgo.listener;

import android.location.Location;

public abstract class OnLocationCallback {
	public abstract void onRecieverLocation(Location location);
}
