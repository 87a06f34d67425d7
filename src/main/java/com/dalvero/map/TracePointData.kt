/*
 * A serializable record of one trace point with position, speed, time and course, where course is
 * a Double rather than an Int.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
data class TracePointData (
    val latitude: Double,
    val longitude: Double,
    val speed: Double,
    val time : Long,
    val course : Double
)
