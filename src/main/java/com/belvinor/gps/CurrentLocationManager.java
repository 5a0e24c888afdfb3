package com.belvinor.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Tracks network-provider fixes. bestLocation and the alert are static, so they are shared by all
 * instances, and bestLocation stays null until the first update.
 */
public class CurrentLocationManager {
	
	private static Location bestLocation = null;
	private Context mContext;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private MyLocationListener mMyLocationListener;
	/**
	 * 1000 * 60 * 2 = 120000 ms, compared with differences of Location.getTime() in milliseconds.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static AlertDialog mAlertDialog;

	/**
	 * This leaves the context and manager unset, so the location methods need the other
	 * constructor.
	 */
	public CurrentLocationManager(){}
	
	public CurrentLocationManager(Context context, MyLocationListener myLocListener){

		mContext = context;
		mMyLocationListener = myLocListener;
		initLocationManager();
	} 

	public void initLocationManager(){
		
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE); // Get a reference to the location service
		mLocationListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
				
				// The last known network fix is weighed against the fix just delivered. The winner
				// replaces bestLocation, and the previous bestLocation is not considered. The
				// listener runs after the store.
				setBestLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), location);
				mMyLocationListener.onLocationUpdateComplete();
			} 

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider){
			}

			public void onProviderDisabled(String provider){
			}

		};
	} 

	public void checkIsLocationProviderEnabled(){
		
		// The dialog does not block. Updates are still requested whether or not the user enables
		// the provider, and the dialog is kept so disableLocationAlert can dismiss it.
		if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
			       .setCancelable(false)
			       .setPositiveButton("GPS Settings", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			                dialog.cancel();
			           }
			       });
			 mAlertDialog = builder.create();
			 mAlertDialog.show();
			
		}
	}
	
	public void startLocationUpdates(){

		checkIsLocationProviderEnabled();
		// A minimum time and distance of 0 deliver every update the provider reports.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener); 
	} 

	public void stopLocationUpdates(){
		
		mLocationManager.removeUpdates(mLocationListener); // Remove the listener that was registered with the requestLocationUpdates method of LocationManager
	}
	
	public static Location getBestLocation() {
		return bestLocation;
	}

	public void setBestLocation(Location newLoc, Location currtLoc) {
		
	    // A null newLoc stores currtLoc, which may itself be null.
	    if (isBetterLocation(newLoc, currtLoc)) {
	    	bestLocation = newLoc;
	    }else{
	    	bestLocation = currtLoc;
	    }
	    
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	 protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	   
		boolean isBetter = false;
		
		if (location == null) {
			// No location is never better than the current one
			isBetter = false;
		} else if (currentBestLocation == null) {
	       // A new location is always better than no location
	    	isBetter = true;
	   }else{
		   
		   // For example, a fix 150000 ms newer is significantly newer and wins whatever its
		   // accuracy.
		   long timeDelta = location.getTime() - currentBestLocation.getTime(); // Check whether the new location fix is newer or older
		   boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		   boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		   boolean isNewer = timeDelta > 0;
	
		    if (isSignificantlyNewer) {
		      isBetter = true;
		    } else if (isSignificantlyOlder) { // A location more than two minutes older than the current one is worse
		      isBetter = false;
		    } else {
	
		    		    // The cast truncates the fraction, so 10.4 against 10.0 gives 0, which
		    		    // counts as neither more nor less accurate. 30 against 10 gives 20: less
		    		    // accurate, but not significantly.
		    		    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy()); // Check whether the new location fix is more or less accurate
					    boolean isLessAccurate = accuracyDelta > 0;
					    boolean isMoreAccurate = accuracyDelta < 0;
					    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
					      // Check if the old and new location are from the same provider
					      boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		
					      // Determine location quality using a combination of timeliness and accuracy
					      if (isMoreAccurate) {
					          isBetter = true;
					      } else if (isNewer && !isLessAccurate) {
					          isBetter = true;
					      } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					          isBetter = true;
					      }
		    	}
	  }
	   return isBetter;
 }
	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		
	    // Two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    
	    return provider1.equals(provider2);
	}
	
	public static void disableLocationAlert(){
		
		// Only the most recently created dialog is held. If none was shown, nothing happens.
		if(mAlertDialog!=null)
			mAlertDialog.dismiss();
	}
}
