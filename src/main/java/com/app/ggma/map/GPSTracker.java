package com.app.ggma.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Takes the device's last known location when created: GPS first, then the network provider.
 * location stays null when neither has one.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// Location permission not granted
			e.printStackTrace();
		}
	}
}
