package com.dalvero.map

/**
 * Overrides latitude and longitude to satisfy AeroLatLng; course is an Int here.
 */
class AeroTracePoint(
    val type : AeroTracePointType,
    override val latitude: Double,
    override val longitude: Double,
    val time : Long,
    val course : Int
) : AeroLatLng
