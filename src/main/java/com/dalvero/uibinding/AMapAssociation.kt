/*
 * Mirrors a DisplayGroup of VehicleData onto an AeroMap as markers keyed by alias. Object changes
 * remove, rebuild or drop markers, and a marker click selects its object in the group, whose
 * selection notification then recolours the old and new markers. When the group goes from empty to
 * non-empty, the map centres on all markers or reselects prevSelectedAlias.
 */
package com.dalvero.uibinding

import com.dalvero.map.AMarker
import com.dalvero.map.AeroMap
import com.dalvero.map.IconMarker
import com.dalvero.map.MarkerColor
import com.dalvero.map.VehicleData
import com.dalvero.tracesharing.MarkerCreator

/**
 * extragem obiectele din dag
 * construim marker pt fiecare
 * le adaugam pe map
 */
class AMapAssociation(
    dg: DisplayGroup<VehicleData>,
    private val map: AeroMap,
    private val prevSelectedAlias: String?
) : SingleDisplayGroupAssociation<VehicleData>(dg) {
    override fun typedSelectionDidChange(selChange: DisplayGroup<VehicleData>.SelectionChange) {
        // The old marker returns to unselected blue; the cast assumes each marker here is an
        // IconMarker.
        selChange.prevSelectedKey?.also { prevSelectedKey ->
            map.updateMarker(prevSelectedKey) { m ->
                m.isSelected = false
                (m as IconMarker).color = MarkerColor.BLUE
            }
        }
        selChange.crtSelectedKey?.also { crtSelectedKey ->
            map.updateMarker(crtSelectedKey) { m ->
                m.isSelected = true
                (m as IconMarker).color = MarkerColor.RED
            }
        }
    }

    /**
     * Displayed-object count after the last change, used to detect the empty-to-non-empty
     * transition.
     */
    private var prevSize = 0

    override fun typedDisplayedObjectsDidChanged(changes: DisplayGroup<VehicleData>.ObjectsChange) {
        changes.deletedObjects.keys.forEach { map.removeMarker(it) }
        for (vd in changes.addedObjects.values + changes.modifiedObjects.values) {
            if (!vd.isVisibleOnMap) {
                map.removeMarker(vd.alias)
                continue
            }

            // DisplayGroup clears a selectedKey that no longer exists before notifying, so this
            // flag reflects the selection after the change.
            val m = MarkerCreator.createMarker(vd, vd.alias == displayGroup.selectedKey)
            m.onClick = { clicked ->
                selectMarker(clicked)
                true
            }
            map.replaceMarker(m)
        }


        val crtSize = displayGroup.displayedObjects.size
        // Fires again whenever the group is emptied and later refilled, not only once.
        if (prevSize == 0 && crtSize != 0) {
            firstMarkersAction()
        }
        prevSize = crtSize
    }

    private fun firstMarkersAction() {
        if (prevSelectedAlias == null)
            map.centerOnMarkers()
        else {
            displayGroup.selectObjectWithId(prevSelectedAlias)
        }
    }

    private fun selectMarker(marker: AMarker) {
        if (displayGroup.selectedKey != marker.id)
            displayGroup.selectObjectWithId(marker.id)
    }

    private fun toggleMarkerSelection(marker: AMarker) {
        if (displayGroup.selectedKey != marker.id)
            displayGroup.selectObjectWithId(marker.id)
        else
            displayGroup.selectObjectWithId(null)
    }
}
