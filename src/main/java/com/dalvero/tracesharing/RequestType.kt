/*
 * String constants naming the two kinds of data request.
 */
package com.dalvero.tracesharing

object RequestType {
    const val VEHICLE_DATA = "vehicledata"
    const val FUEL_DATA = "fueldata"
}
