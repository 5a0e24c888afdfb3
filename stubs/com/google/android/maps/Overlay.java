// Stand-in for Google Maps v1 (com.google.android.maps) Overlay: draws nothing. The stand-in MapView has no
// touch-to-point projection, so a tap at a point is delivered by calling onTap(GeoPoint, MapView). Not the real
// library.
package com.google.android.maps;

public abstract class Overlay {

	/** A tap on the map at p; true if this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
