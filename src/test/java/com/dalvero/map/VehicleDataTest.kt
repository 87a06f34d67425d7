/*
 * Checks the flags VehicleData derives: map visibility, connection, listening, suspension and
 * running. It also checks the tank count each fuel model gives. Each case starts from one
 * connected, private, valid, undeleted and stopped vehicle and changes a single field.
 */
package com.dalvero.map

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VehicleDataTest {
    private fun vehicle(
        status: OpenStatus = OpenStatus.CONNECTED,
        rights: DsdRights = DsdRights.PRIVATE,
        validData: Boolean = true,
        markDeleted: Boolean = false,
        speed: Double = 0.0,
    ) = VehicleData(devOpenStatus = status, rights = rights, validData = validData, markDeleted = markDeleted, speed = speed, timestamp = 1)

    @Test
    fun visibleOnMapOnlyWhenConnectedOrListeningWithValidDataNotSuspendedNorDeleted() {
        assertTrue(vehicle().isVisibleOnMap)
        assertTrue(vehicle(OpenStatus.LISTENING).isVisibleOnMap)
        // A vehicle that is not connected stays off the map, even with valid data.
        assertFalse(vehicle(OpenStatus.NOT_CONNECTED).isVisibleOnMap)
        assertFalse(vehicle(validData = false).isVisibleOnMap)
        assertFalse(vehicle(markDeleted = true).isVisibleOnMap)
        assertFalse(vehicle(rights = DsdRights.SUSPENDED).isVisibleOnMap)
    }

    @Test
    fun suspendedOrInvalidIsNeitherConnectedNorListening() {
        assertTrue(vehicle(rights = DsdRights.SUSPENDED).isSuspended)
        assertFalse(vehicle(rights = DsdRights.SUSPENDED).isConnected)
        // Suspension outweighs the listening status.
        assertFalse(vehicle(OpenStatus.LISTENING, DsdRights.SUSPENDED).isListening)
        assertFalse(vehicle(validData = false).isConnected)
        assertTrue(vehicle(OpenStatus.LISTENING).isListening)
    }

    @Test
    fun runningFromTwoKmPerHour() {
        // The threshold is inclusive: exactly 2.0 counts as running, 1.99 does not.
        assertTrue(vehicle(speed = 2.0).isRunning)
        assertFalse(vehicle(speed = 1.99).isRunning)
    }

    @Test
    fun tankCountFollowsTheFuelModel() {
        // The map covers every enum value, so a new model without an expected count makes this
        // fail.
        val counts = ADCModelType.values().associateWith { FixedFuelData(fuelModel = it, tank1Data = null, tank2Data = null).tankCount }
        assertEquals(
            mapOf(ADCModelType.MODEL_NA to 0, ADCModelType.M1TANK to 1, ADCModelType.SIMULATOR1 to 1,
                ADCModelType.M2TANK2SENS to 2, ADCModelType.M2TANK1SENS to 2, ADCModelType.ENG_DETECT to 2),
            counts
        )
    }
}
