/*
 * Fuel sensor model kinds, serialized by name; tests map each to a tank count.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
enum class ADCModelType {
    MODEL_NA,
    M1TANK,
    SIMULATOR1,
    M2TANK2SENS,
    M2TANK1SENS,
    ENG_DETECT,
}
