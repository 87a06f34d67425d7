package com.dalvero.map

/**
 * A pin whose point, at the bottom middle, sits on the location.
 */
class BalloonMarker(id: String, vehicleId: String) : IconMarker(id, vehicleId) {
    override val anchor = MarkerAnchor(0.5f, 1.0f)
    override fun getShape() = MarkerShape.BALLOON
}
