/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package
 * registry here serves: a device-location client that hands on to Android's
 * own LocationManager. Only the members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String message, int type);
}
