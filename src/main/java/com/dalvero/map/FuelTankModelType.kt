/*
 * Fuel tank model kinds, serialized by name; MODEL_NA is the only one.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
enum class FuelTankModelType {
    MODEL_NA,
}
