/*
 * Adapts a GoogleMap to the AeroMap abstraction. Camera moves go straight to the GoogleMap. Clicks
 * on native markers are routed back to the AeroMap marker whose id matches the native marker's
 * tag. The instance registers itself as the map's click listener at construction, which replaces
 * any listener set earlier.
 */
package com.dalvero.map.android

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.dalvero.map.AeroMap
import com.dalvero.map.MapLocation
import com.dalvero.map.NativeMapManager

class AndroidAeroMap(private val map: GoogleMap, markerManager: NativeMapManager) : AeroMap(markerManager), GoogleMap.OnMarkerClickListener {
    init {
        map.setOnMarkerClickListener(this)
    }

    override fun setPositionAndZoom(pos: MapLocation, zoom: Float) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos.latLng(), zoom))
    }

    override fun setPosition(pos: MapLocation) {
        map.moveCamera(CameraUpdateFactory.newLatLng(pos.latLng()))
    }

    /**
     * With no markers nothing moves. With one marker the camera jumps to it at zoom 16. With
     * several it animates to the bounds of all marker locations, padded by 70 pixels.
     */
    override fun centerOnMarkers() {
        if (markers.isEmpty()) {
            return
        }

        if (markers.size == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.values.first().marker.location.latLng(), 16f))
            return
        }
        val builder = LatLngBounds.Builder()
        markers.values.forEach {
            builder.include(it.marker.location.latLng())
        }

        val padding = 70
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
        map.animateCamera(cameraUpdate)
    }

    /**
     * A tag such as "__label__7" resolves to id "7", so a click on a label reaches the same entry
     * as its marker. A missing tag or an unknown id returns false, which leaves the map's default
     * click behaviour in place.
     */
    override fun onMarkerClick(m: Marker): Boolean {
        val tag = m.tag?.toString() ?: ""
        val id = if (tag.startsWith(LABEL_TAG_PREFIX)) {
            tag.removePrefix(LABEL_TAG_PREFIX)
        } else {
            tag
        }
        val marker = markers[id]?.marker
        return marker?.onClick?.invoke(marker) ?: false
    }

    companion object {
        const val LABEL_TAG_PREFIX = "__label__"
    }

}
