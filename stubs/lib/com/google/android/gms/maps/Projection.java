/* Stand-in for Google Play services' Projection (map renderer): gives the map's visible region. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final VisibleRegion visibleRegion;

	Projection(LatLngBounds bounds) {
		visibleRegion = new VisibleRegion(bounds);
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
