/*
 * Checks two marker rules of AndroidNativeMapManager against the stub map: how label text is
 * shortened, and how z-indices stack markers, their labels and the selected marker.
 */
package com.dalvero.tracesharing.kmm.androidApp

import com.dalvero.map.AMarker
import com.dalvero.map.BalloonMarker
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkerRulesTest {
    @Test
    fun labelsDropTrailingWordsThenCutAtTwelveChars() {
        val manager = AndroidNativeMapManager(SupportMapFragment().map, RuntimeEnvironment.getApplication())
        // Reached by reflection with isAccessible set, so the test can call labelText even if it
        // is not public.
        val labelText = AndroidNativeMapManager::class.java.getDeclaredMethod("labelText", String::class.java).apply { isAccessible = true }
        assertEquals(
            listOf("B 101 DEM", "Northern Rou", "CJ 12 ABC Ti", "CJ12ABCTIRMA", ""),
            listOf("B 101 DEM", "Northern Route Ten", "CJ 12 ABC Tir Mare", "CJ12ABCTIRMARE", "").map { labelText.invoke(manager, it) }
        )
    }

    @Test
    fun selectedMarkersLieOnTopAndLabelsJustAboveTheirMarker() {
        val z = AndroidNativeMapManager.ZIndexProvider
        fun marker(id: String, selected: Boolean = false): AMarker = BalloonMarker(id, id).apply { isSelected = selected }
        val first = z.zIndexForMarker(marker("z-1"))
        val second = z.zIndexForMarker(marker("z-2"))
        // The gap keeps a later marker above the earlier marker's label, which sits at first + 1.
        assertTrue(second > first + 1)
        assertEquals(first + 1, z.zIndexForMarkerLabel(marker("z-1")))
        assertEquals(1000f, z.zIndexForMarker(marker("z-1", true)))
        assertEquals(1001f, z.zIndexForMarkerLabel(marker("z-1", true)))
        // Asked again after the selected cases, z-1 gets its old index back, so selection leaves
        // the unselected index unchanged.
        assertEquals(first, z.zIndexForMarker(marker("z-1")))
    }
}
