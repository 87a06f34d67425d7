/*
 * Extends a marker with color, anchor and shape; the default blue with an arrow shape gets the
 * icon name blue_arrow.
 */
package com.dalvero.map

abstract class IconMarker (id: String, vehicleId: String) : AMarker(id, vehicleId) {
    var color: MarkerColor = MarkerColor.BLUE

    abstract val anchor: MarkerAnchor
    abstract fun getShape(): MarkerShape
    val iconName get() = "${color.name.lowercase()}_${getShape().name.lowercase()}"
}
