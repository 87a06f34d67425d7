package com.dalvero.map

/**
 * Keeps the markers by id and draws them through the native map manager.
 */
abstract class AeroMap(private val nativeMapManager: NativeMapManager) {

    class MarkerData(val marker: AMarker, val nativeData: NativeMarkerData)

    protected val markers = linkedMapOf<String, MarkerData>()

    abstract fun setPosition(pos: MapLocation)
    abstract fun setPositionAndZoom(pos: MapLocation, zoom: Float)
    abstract fun centerOnMarkers()

    fun replaceMarker(marker: AMarker) {
        removeMarker(marker.id)
        markers[marker.id] = MarkerData(marker, nativeMapManager.addNativeMarkers(marker))
    }

    /**
     * Changes the marker with that id, if any, and draws it again.
     */
    fun updateMarker(id: String, update: (AMarker) -> Unit) {
        val marker = markers[id]?.marker ?: return
        update(marker)
        replaceMarker(marker)
    }

    fun removeMarker(id: String) {
        markers.remove(id)?.let { nativeMapManager.removeNativeMarkers(it.nativeData) }
    }

    fun centerOnMarker(id: String) {
        markers[id]?.let { setPosition(it.marker.location) }
    }
}
