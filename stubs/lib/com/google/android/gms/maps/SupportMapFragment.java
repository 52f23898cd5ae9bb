/* Stand-in for Google Play services' SupportMapFragment (map renderer): a fragment whose view is
 * a plain, empty FrameLayout and whose GoogleMap only keeps state (camera, markers, listeners). */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		// Plain placeholder colour where the map tiles would be.
		view.setBackgroundColor(0xFFE5E3DF);
		return view;
	}

	/** One map per fragment, made on first use. */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
