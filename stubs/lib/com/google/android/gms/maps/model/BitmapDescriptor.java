/* Stand-in for Google Play services' BitmapDescriptor (map renderer): a marker image, given as a
 * bitmap (possibly null) or a drawable resource id. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
