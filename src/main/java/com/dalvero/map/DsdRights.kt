/*
 * Vehicle access rights, serialized by name; tests expect SUSPENDED to hide a vehicle.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
enum class DsdRights {
    PRIVATE,
    SUSPENDED,
}
