/*
 * Called with no arguments after each location update is stored.
 */
package com.belvinor.gps;

public interface MyLocationListener {

	public void onLocationUpdateComplete();
}
