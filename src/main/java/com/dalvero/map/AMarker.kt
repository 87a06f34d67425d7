package com.dalvero.map

abstract class AMarker(id: String, val vehicleId: String) : AMapItem(id) {
    var isSelected = false
    var location = MapLocation(0.0, 0.0)
    var title: String? = null

    /**
     * Returns true when the click was handled.
     */
    var onClick: ((AMarker) -> Boolean)? = null
}
