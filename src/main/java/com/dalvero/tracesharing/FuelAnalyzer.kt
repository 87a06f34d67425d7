/*
 * Turns a vehicle's tank readings into display strings for up to two tanks plus a total. It
 * returns the shared all-null FuelInfo when the vehicle's rights are SUSPENDED, or when the fixed
 * fuel data is missing or has a tank count other than 1 or 2. Negative tank readings are shown as
 * unavailable.
 */
package com.dalvero.tracesharing

import com.dalvero.map.DsdRights
import com.dalvero.map.FixedFuelData
import com.dalvero.map.VehicleData
import kotlin.math.abs

object FuelAnalyzer {
    private const val LIM = 2
    private const val NO_ADC = -9000
    private val INVALID_FUEL_INFO = FuelInfo(null, null, null)

    fun fuelInfo(vd: VehicleData, fd: FixedFuelData?): FuelInfo {
        if (vd.rights == DsdRights.SUSPENDED) {
            return INVALID_FUEL_INFO
        }
        return when (fd?.tankCount) {
            1 -> oneTankInfo(vd)
            2 -> twoTanksInfo(vd)
            else -> INVALID_FUEL_INFO
        }
    }

    private fun oneTankInfo(vd: VehicleData): FuelInfo {
        return FuelInfo(
            if (vd.tank1Quant >= 0) "R1: ${vd.tank1Quant} lit" else "Indisponibil",
            null,
            if(vd.tank1Quant < 0 ) null else "Total: ${vd.tank1Quant} litri",
        )
    }

    private fun twoTanksInfo(vd: VehicleData): FuelInfo {
        return FuelInfo(
            if (vd.tank1Quant >= 0) "R1: ${vd.tank1Quant} lit" else "R1: Indisponibil",
            if (vd.tank2Quant >= 0) "R2: ${vd.tank2Quant} lit" else "R2: Indisponibil",
            total(vd),
        )
    }

    /**
     * Null when tank 1 is negative. NO_ADC in tank 2 is first turned into 0, and tank 2 then
     * counts only above LIM: 30 and 12 give 42, while 30 and 2 give 30.
     */
    private fun total(vd: VehicleData): String? {
        if (vd.tank1Quant < 0) {
            return null
        }

        val tank2Val = abs(if (vd.tank2Quant == NO_ADC) 0 else vd.tank2Quant)
        val total = abs(vd.tank1Quant) + if (tank2Val > LIM) tank2Val else 0
        return "Total: $total litri"
    }
}
