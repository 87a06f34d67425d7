/*
 * Collapses a view by shrinking its layout height to one pixel, and restores the saved height on
 * uncollapse.
 */
package com.dalvero.ui

import android.view.View

class AndroidHeightCollapsable(override val view: View): GCollapsable, AndroidGView {
    companion object {
        const val COLLAPSED_HEIGHT = 1
    }

    private var prevHeight: Int = -1
    private var isCollapsed: Boolean = false

    override fun collapse() {
        // The guard keeps a second collapse from overwriting prevHeight with the collapsed height.
        if (isCollapsed) return
        isCollapsed = true
        with(view.layoutParams) {
            prevHeight = height
            height = COLLAPSED_HEIGHT
            // Reassigning layoutParams makes the view apply the new height.
            view.layoutParams = this
        }
    }

    override fun uncollapse() {
        if (!isCollapsed) return
        isCollapsed = false
        with(view.layoutParams) {
            height = prevHeight
            view.layoutParams = this
        }
    }
}
