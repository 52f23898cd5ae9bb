/*
 * Provides a SupportMapFragment that hands its GoogleMap to a listener on every resume, once
 * getMap returns a map and a listener is set.
 */
package org.fs.letsgo.core;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.fs.letsgo.listener.OnMapInitializedListener;

public class MapFragment extends SupportMapFragment {
		private OnMapInitializedListener listener;

	
		/**
		 * Set before the fragment resumes, or the first callback is missed.
		 */
		public void setListener(OnMapInitializedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResume() {
			super.onResume();
			
			GoogleMap map = getMap();
			if(map != null) {
				if(listener != null)
					listener.onMapReady(map);
				
			}
		}
	}
