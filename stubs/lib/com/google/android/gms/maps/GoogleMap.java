/* Stand-in for Google Play services' GoogleMap (map renderer): draws nothing; it keeps its camera
 * (target and zoom), its markers and its long-click listener. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private LatLng target = new LatLng(0, 0);
	private float zoom = 2f;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapLongClickListener onMapLongClickListener;
	private boolean myLocationEnabled;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		update.applyTo(this);
	}

	/** No animation: the camera is where the update puts it at once. */
	public void animateCamera(CameraUpdate update) {
		update.applyTo(this);
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	/**
	 * The visible area is centred on the camera target; its half-height and half-width are
	 * 180 / 2^zoom degrees (zoom 10 shows about 0.18 degrees each way), so a higher zoom shows a
	 * smaller area. Latitudes are kept within -90..90.
	 */
	public Projection getProjection() {
		double half = 180.0 / Math.pow(2, zoom);
		LatLng southwest = new LatLng(Math.max(-90, target.latitude - half), target.longitude - half);
		LatLng northeast = new LatLng(Math.min(90, target.latitude + half), target.longitude + half);
		return new Projection(new LatLngBounds(southwest, northeast));
	}

	void setCamera(LatLng target, Float zoom) {
		if (target != null) {
			this.target = target;
		}
		if (zoom != null) {
			this.zoom = zoom;
		}
	}
}
