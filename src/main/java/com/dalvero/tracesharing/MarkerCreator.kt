/*
 * Builds a map marker for a vehicle, labelled with its alias and id and placed at its location. A
 * running vehicle gets an arrow marker turned to its course, and any other vehicle gets a balloon
 * marker.
 */
package com.dalvero.tracesharing

import com.dalvero.map.AMarker
import com.dalvero.map.ArrowMarker
import com.dalvero.map.BalloonMarker
import com.dalvero.map.IconMarker
import com.dalvero.map.MarkerColor
import com.dalvero.map.VehicleData

object MarkerCreator {

    fun createMarker(data: VehicleData, isSelected: Boolean): AMarker {
        val marker: IconMarker = if (data.isRunning) createRunningMarker(data) else createStopMarker(data)
        marker.isSelected = isSelected

        // Selected markers are set to red after they are built, and unselected ones keep the
        // marker's default color.
        if (isSelected) marker.color = MarkerColor.RED

        return marker
    }

    private fun createRunningMarker(data: VehicleData): ArrowMarker {
        val arrMarker = ArrowMarker(data.alias, data.vehicleId)
        arrMarker.location = data.location
        arrMarker.course = data.course.toInt()
        return arrMarker
    }

    private fun createStopMarker(data: VehicleData): BalloonMarker {
        val balMarker = BalloonMarker(data.alias, data.vehicleId)
        balMarker.location = data.location
        return balMarker
    }

}
