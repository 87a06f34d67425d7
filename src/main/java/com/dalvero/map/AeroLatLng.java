/*
 * Read-only contract for a geographic position given as latitude and longitude doubles.
 */
package com.dalvero.map;

public interface AeroLatLng {
	double getLatitude();
	double getLongitude();
}
