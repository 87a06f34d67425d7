/*
 * Checks how a DisplayGroup keyed by Item.key merges or replaces its objects and reports
 * selection, through an Association that appends each callback to one of the three lists. JUnit
 * makes a fresh instance per test, so each test starts with an empty group and empty lists.
 */
package com.dalvero.uibinding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DisplayGroupTest {
    private data class Item(val key: String, val value: Int = 0)

    private val objectChanges = mutableListOf<DisplayGroup<Item>.ObjectsChange>()
    private val selections = mutableListOf<DisplayGroup<*>.SelectionChange>()
    private val changedObjects = mutableListOf<Any>()
    private val dg = DisplayGroup<Item>({ it.key }).apply {
        addAssociation(object : Association {
            @Suppress("UNCHECKED_CAST")
            override fun displayedObjectsDidChanged(changes: DisplayGroup<*>.ObjectsChange) {
                objectChanges += changes as DisplayGroup<Item>.ObjectsChange
            }
            override fun selectionDidChange(selChange: DisplayGroup<*>.SelectionChange) { selections += selChange }
            override fun objectDidChanged(obj: Any) { changedObjects += obj }
        })
    }

    @Test
    fun updateObjectsAddsAndModifiesAndKeepsTheOthers() {
        dg.updateObjects(listOf(Item("a"), Item("b")))
        // b differs only in value, so it counts as modified; a, absent here, is kept and stays
        // first, and c is appended.
        dg.updateObjects(listOf(Item("b", 1), Item("c")))
        val change = objectChanges.last()
        assertEquals(setOf("c"), change.addedObjects.keys)
        assertEquals(setOf("b"), change.modifiedObjects.keys)
        assertTrue(change.deletedObjects.isEmpty())
        assertEquals(listOf(Item("a"), Item("b", 1), Item("c")), dg.displayedObjects)
    }

    @Test
    fun setObjectsDeletesTheMissingOnes() {
        dg.setObjects(listOf(Item("a"), Item("b")))
        dg.setObjects(listOf(Item("b")))
        assertEquals(setOf("a"), objectChanges.last().deletedObjects.keys)
        assertEquals(listOf(Item("b")), dg.displayedObjects)
    }

    @Test
    fun selectionRules() {
        dg.updateObjects(listOf(Item("a"), Item("b")))
        dg.selectObjectWithId("a")
        // Selecting the already selected key still notifies, with the same item as previous and
        // current.
        dg.selectObjectWithId("a")
        assertEquals(2, selections.size)
        assertEquals(Item("a"), selections.last().prevSelected)
        assertEquals(Item("a"), selections.last().crtSelected)

        // A new value for the selected key comes through objectDidChanged, not as a selection
        // change.
        dg.updateObjects(listOf(Item("a", 5)))
        assertEquals(listOf<Any>(Item("a", 5)), changedObjects)
        assertEquals(2, selections.size)

        // An unknown key clears the selection and gives the third notification.
        dg.selectObjectWithId("unknown")
        assertNull(dg.selectedKey)
        assertEquals(Item("a", 5), selections.last().prevSelected)

        dg.selectObject(Item("b"))
        // Dropping the selected b clears the selection, the fifth notification after the fourth
        // from selectObject.
        dg.setObjects(listOf(Item("a")))
        assertNull(dg.selectedKey)
        assertEquals(5, selections.size)
        assertEquals(Item("b"), selections.last().prevSelected)
        assertNull(selections.last().crtSelected)
    }
}
