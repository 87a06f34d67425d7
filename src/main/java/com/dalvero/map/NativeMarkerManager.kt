/*
 * Adds native markers for a marker, returning the data that removal later takes.
 */
package com.dalvero.map

interface NativeMarkerManager {
    fun addNativeMarkers(trackedItem: AMarker) : NativeData
    fun removeNativeMarkers(nativeData: NativeData)
}
