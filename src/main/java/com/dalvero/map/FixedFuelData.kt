/*
 * Holds one serializable fuel-measurement configuration, with up to two optional tank records and
 * a timestamp. The number of tanks to use comes from the fuel model alone and is worked out once,
 * on first access, since every field is read-only.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
data class FixedFuelData(
    // cfg info
    val alias: String = "",
    val fuelModel: ADCModelType = ADCModelType.MODEL_NA,
    val enabled: Boolean = false,
    val fuelChanNo: Int = 0,
    val multiplyFact: Float = 1.0f,
    val use24VCorrection: Boolean = false,
    val factPond24V: Float = 1.0f,
    val resConstrFact: Float = 13.17f,

    val refFuelCons: Int = 30,
    val fcKmLim: Int = 100,
    val forceEngStarted: Boolean = true,

    val tank1Data: FixedTankData?,
    val tank2Data: FixedTankData?,

    override val timestamp: Long = 0L
): TimestampedData {

    private fun calcTankCount(): Int {
        // Any model not listed here, including the default MODEL_NA, gives zero tanks, so tank
        // data is ignored for it.
        return when (fuelModel) {
            ADCModelType.M1TANK -> 1
            ADCModelType.SIMULATOR1 -> 1
            ADCModelType.M2TANK2SENS -> 2
            ADCModelType.M2TANK1SENS -> 2
            ADCModelType.ENG_DETECT -> 2
            else -> 0
        }
    }


    /**
     * Returns the number of fuel tanks to consider
     */
    val tankCount: Int by lazy { calcTankCount() }
}
