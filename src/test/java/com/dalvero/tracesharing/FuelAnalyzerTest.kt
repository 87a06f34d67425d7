/*
 * Checks the fuel texts FuelAnalyzer builds from a vehicle's tank quantities and its fixed fuel
 * model: the line for each tank, the total, and when the result is invalid.
 */
package com.dalvero.tracesharing

import com.dalvero.map.ADCModelType
import com.dalvero.map.DsdRights
import com.dalvero.map.FixedFuelData
import com.dalvero.map.VehicleData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FuelAnalyzerTest {
    /**
     * Returns r1, r2 and total so that one assertEquals covers all three; a null model means no
     * fixed fuel data.
     */
    private fun info(tank1: Int, tank2: Int, model: ADCModelType?, rights: DsdRights = DsdRights.PRIVATE) =
        FuelAnalyzer.fuelInfo(
            VehicleData(tank1Quant = tank1, tank2Quant = tank2, rights = rights, timestamp = 1),
            model?.let { FixedFuelData(fuelModel = it, tank1Data = null, tank2Data = null) }
        ).let { listOf(it.r1, it.r2, it.total) }

    @Test
    fun oneTank() {
        assertEquals(listOf("R1: 40 lit", null, "Total: 40 litri"), info(40, 7, ADCModelType.M1TANK))
        // A negative quantity marks the tank unavailable and leaves no total.
        assertEquals(listOf("Indisponibil", null, null), info(-1, 7, ADCModelType.M1TANK))
    }

    @Test
    fun twoTanksAddTheSecondOnlyAboveTheLimit() {
        assertEquals(listOf("R1: 40 lit", "R2: 5 lit", "Total: 45 litri"), info(40, 5, ADCModelType.M2TANK2SENS))
        // The second tank's 2 litres are left out of the total while 5 are added, so its limit
        // lies between the two.
        assertEquals("Total: 40 litri", info(40, 2, ADCModelType.M2TANK2SENS)[2])
        assertEquals(listOf("R1: 40 lit", "R2: Indisponibil", "Total: 40 litri"), info(40, -9000, ADCModelType.M2TANK1SENS))
        // An unavailable first tank drops the total, even when the second tank has a value.
        assertEquals(listOf("R1: Indisponibil", "R2: 5 lit", null), info(-1, 5, ADCModelType.ENG_DETECT))
    }

    @Test
    fun noModelOrASuspendedVehicleGivesInvalidInfo() {
        val vd = VehicleData(tank1Quant = 40, timestamp = 1)
        assertTrue(FuelAnalyzer.fuelInfo(vd, null).isInvalid)
        assertEquals(listOf(null, null, null), info(40, 5, ADCModelType.MODEL_NA))
        assertEquals(listOf(null, null, null), info(40, 5, ADCModelType.M1TANK, DsdRights.SUSPENDED))
        // An unavailable tank still gives a valid result, unlike a missing model.
        assertFalse(FuelAnalyzer.fuelInfo(vd.copy(tank1Quant = -1), FixedFuelData(fuelModel = ADCModelType.M1TANK, tank1Data = null, tank2Data = null)).isInvalid)
    }
}
