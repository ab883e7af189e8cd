/*
 * Stand-in for the Baidu location SDK's LocationClientOption (see
 * BDLocationListener). Only the scan span changes what the stand-in does;
 * address, POI, altitude and coordinate-type options have no meaning for the
 * device's own locations and are taken and left aside.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	/** Milliseconds between locations. */
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeed) {
	}

	public void setIsNeedLocationDescribe(boolean isNeed) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationPoiList(boolean isNeed) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setNeedDeviceDirect(boolean isNeed) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIsNeedAltitude(boolean isNeed) {
	}
}
