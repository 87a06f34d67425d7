/*
 * An immutable latitude and longitude pair with plain JVM fields, also readable through
 * AeroLatLng.
 */
package com.dalvero.map

data class MapLocation(@JvmField val latitude: Double, @JvmField val longitude: Double) : AeroLatLng {
    override fun getLatitude() = latitude
    override fun getLongitude() = longitude
}
