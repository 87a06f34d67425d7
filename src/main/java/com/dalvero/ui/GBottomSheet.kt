package com.dalvero.ui

interface GBottomSheet {
    /**
     * A disabled sheet goes back to collapsed and can't be opened until enabled again.
     */
    fun setEnabled(enabled: Boolean)
}
