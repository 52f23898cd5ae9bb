/* Stand-in for Google Play services' Marker (map renderer): a marker added to the map, holding
 * its options. */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
