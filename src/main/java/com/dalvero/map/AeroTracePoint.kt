/*
 * A typed trace point with position, time and course, exposed through AeroLatLng.
 */
package com.dalvero.map

class AeroTracePoint(
    val type : AeroTracePointType,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    val time : Long,
    val course : Int
) : AeroLatLng {
    override fun getLatitude() = latitude
    override fun getLongitude() = longitude
}
