/*
 * Mirrors the getter's text for the selected object into a label, falling back to noSelectionText
 * when nothing is selected.
 */
package com.dalvero.uibinding

import com.dalvero.ui.GLabel

/**
 * Association label <-> display group (single selection).
 */
class LabelAssociation<T : Any>(
    dg: DisplayGroup<T>,
    private val label: GLabel,
    private val noSelectionText: String,
    private val getter: (T) -> String,
    private val containsHtml: Boolean = false
) : SingleDisplayGroupAssociation<T>(dg) {

    override fun typedSelectionDidChange(selChange: DisplayGroup<T>.SelectionChange) {
        val newValue = selChange.crtSelected?.let { getter.invoke(it) } ?: noSelectionText
        // containsHtml decides whether each update goes to htmlText or to plain text.
        if(containsHtml)
            label.htmlText = newValue
        else
            label.text = newValue
    }

    override fun typedObjectDidChanged(obj: T) {
        // No fallback here: a changed object is always passed to the getter.
        val newValue = getter.invoke(obj)
        if(containsHtml)
            label.htmlText = newValue
        else
            label.text = newValue
    }

}
