/*
 * Serializable record of a location's address parts, from street up to country.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
data class GeoLocationInfo(
    val street: String,
    val city: String,
    val county: String,
    val state: String,
    val country: String,
    val postalCode: String
)
