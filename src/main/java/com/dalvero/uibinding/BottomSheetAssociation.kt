package com.dalvero.uibinding

import com.dalvero.ui.GBottomSheet

/**
 * The sheet may be opened only while the selected object passes enabled.
 */
class BottomSheetAssociation<T : Any>(
    dg: DisplayGroup<T>,
    private val bottomSheet: GBottomSheet,
    private val enabled: (T) -> Boolean
) : SingleDisplayGroupAssociation<T>(dg) {

    override fun typedSelectionDidChange(selChange: DisplayGroup<T>.SelectionChange) {
        bottomSheet.setEnabled(selChange.crtSelected?.let(enabled) == true)
    }
}
