/*
 * Stand-in for the Baidu location SDK's BDLocation (see BDLocationListener):
 * one location reported by the device.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	/** A location fixed by GPS. */
	public static final int TypeGpsLocation = 61;

	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public int getLocType() {
		return TypeGpsLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
