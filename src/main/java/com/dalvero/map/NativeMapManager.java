/*
 * Adds markers and traces to a native map, returning handles that the matching remove calls take
 * back.
 */
package com.dalvero.map;

public interface NativeMapManager {
	NativeMarkerData addNativeMarkers(AMarker marker);
	void removeNativeMarkers(NativeMarkerData nativeMarkerData);

	NativeTraceData addNativeTrace(AeroTrace trace);
	void removeNativeTrace(NativeTraceData nativeTraceData);

}
