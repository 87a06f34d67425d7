/*
 * Binds a DisplayGroup to a GComboBox in both directions: the combo's item list copies the group's
 * displayed objects, a picked index selects the matching object, and each selection change resets
 * the combo's index and rewrites its text and hint.
 */
package com.dalvero.uibinding

import com.dalvero.ui.GComboBox

class ComboBoxSelectorAssociation<T : Any>(
    dg: DisplayGroup<T>,
    private val comboBox: GComboBox,
    private val currentTextGetter: (T) -> String,
    private val selectorLineGetter: (T) -> String = currentTextGetter,
    private val hintGetter: (T?) -> String,
    private val onSelectAction: (T) -> Unit = {},
) :
    SingleDisplayGroupAssociation<T>(dg) {

    // Kept in the same order as the strings given to setItems, so a combo index maps straight to
    // an object.
    private val objects = mutableListOf<T>()

    init {
        comboBox.actionListener = GComboBox.ActionListener { i ->
            val o = if (i >= 0)
                objects[i]
            else
                null

            displayGroup.selectObject(o)

            if (o != null)
                onSelectAction(o)
        }
    }

    override fun typedSelectionDidChange(selChange: DisplayGroup<T>.SelectionChange) {
        // Reselect same item again
        comboBox.setSelectedIndex(-1)

        // Update title
        comboBox.setText(
            if (selChange.crtSelected == null)
                ""
            else
                currentTextGetter(selChange.crtSelected!!)
        )

        comboBox.setHint(hintGetter(selChange.crtSelected))
    }

    override fun typedDisplayedObjectsDidChanged(changes: DisplayGroup<T>.ObjectsChange) {
        objects.clear()
        objects.addAll(displayGroup.displayedObjects)
        comboBox.setItems(objects.map { selectorLineGetter(it) })
    }
}
