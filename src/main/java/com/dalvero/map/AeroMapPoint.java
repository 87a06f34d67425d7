/*
 * Geographic position that also carries a string identifier alongside its coordinates.
 */
package com.dalvero.map;

public interface AeroMapPoint extends AeroLatLng {
	String getId();
}
