package com.solnorio.celestialclock;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's latitude, from the last known location of the location providers the device has.
 */
public class CCLocationAdapter {

	Context mContext;
	Location mLocation;

	public CCLocationAdapter(Context context) {
		mContext = context;
	}

	// Takes the newest last known fix of all the providers, or none.
	public void init() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mLocation = null;
		for (String provider : lm.getProviders(false)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) {
				mLocation = location;
			}
		}
	}

	// Whole degrees, cut toward zero: 40.9 gives 40 and -33.8 gives -33. 0 when no fix is known.
	public int getLatitude() {
		if (mLocation == null) { return 0; }
		return (int) mLocation.getLatitude();
	}
}
