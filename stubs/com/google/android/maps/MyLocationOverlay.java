// Stand-in for Google Maps v1 (com.google.android.maps) MyLocationOverlay: draws no location dot and listens to
// no provider. Not the real library.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Always false in this stub; Google Maps returns true when a location provider could be
	 * enabled.
	 */
	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}
}
