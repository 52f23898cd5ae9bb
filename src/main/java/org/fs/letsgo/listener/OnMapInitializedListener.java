/*
 * Callback for a ready GoogleMap; onMapReady does nothing unless overridden.
 */
package org.fs.letsgo.listener;

import com.google.android.gms.maps.GoogleMap;

public abstract class OnMapInitializedListener {
	public void onMapReady(GoogleMap map) {

	}
}
