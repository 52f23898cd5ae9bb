/* Stand-in for Google Play services' CameraUpdate (map renderer): a new target and/or zoom for
 * GoogleMap's camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	void applyTo(GoogleMap map) {
		map.setCamera(target, zoom);
	}
}
