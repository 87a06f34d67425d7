/*
 * Collapses a GCollapsable whenever the group's selection changes to nothing or to an object for
 * which isCollapsed returns true, and expands it otherwise.
 */
package com.dalvero.uibinding

import com.dalvero.ui.GCollapsable

class CollapsableAssociation<T : Any>(
    dg: DisplayGroup<T>,
    private val collapsable: GCollapsable,
    private val isCollapsed: (T) -> Boolean
) : SingleDisplayGroupAssociation<T>(dg) {


    override fun typedSelectionDidChange(selChange: DisplayGroup<T>.SelectionChange) {
        val crtSelected = selChange.crtSelected
        if (crtSelected == null || isCollapsed(crtSelected))
            collapsable.collapse()
        else
            collapsable.uncollapse()
    }
}
