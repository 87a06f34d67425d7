/*
 * Contract for collapsing a component and restoring it afterwards.
 */
package com.dalvero.ui

interface GCollapsable {
    fun collapse()
    fun uncollapse()
}
