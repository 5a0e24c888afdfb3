// Stand-in for Google Maps v1 (com.google.android.maps) MapController: keeps the centre and the zoom span the map
// was asked for; nothing moves on screen. Not the real library.
package com.google.android.maps;

public class MapController {

	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6, lonSpanE6;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/**
	 * The span is kept exactly as asked, unlike Google Maps, which can only reach discrete zoom
	 * levels and so shows the nearest span it can.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}
}
