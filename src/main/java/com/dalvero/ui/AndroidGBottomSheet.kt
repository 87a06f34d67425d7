/*
 * A Material bottom sheet behaviour that can be locked: disabling it collapses the sheet before
 * dragging is turned off, so the sheet can't stay open while locked.
 */
package com.dalvero.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The behaviour that activity_main names for its bottom sheet.
 */
class AndroidGBottomSheet<V : View>(context: Context, attrs: AttributeSet?) :
    BottomSheetBehavior<V>(context, attrs), GBottomSheet {

    override fun setEnabled(enabled: Boolean) {
        if (!enabled) state = STATE_COLLAPSED
        isDraggable = enabled
    }
}
