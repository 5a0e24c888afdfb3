// Stand-in for Google Maps v1 (com.google.android.maps) MapActivity: a plain Activity base for screens holding a
// stand-in MapView; needs no maps library on the device. Not the real library.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
