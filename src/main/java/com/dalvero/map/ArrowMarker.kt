package com.dalvero.map

/**
 * Drawn turned to its course; the arrow's tip sits on the location.
 */
class ArrowMarker(id: String, vehicleId: String) : IconMarker(id, vehicleId) {
    var course: Int = 0

    override val anchor = MarkerAnchor(0.5f, 0.0f)
    override fun getShape() = MarkerShape.ARROW
}
