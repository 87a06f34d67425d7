/*
 * Forwards menu item clicks to a replaceable onClick lambda and reports each click as handled.
 */
package com.dalvero.ui

import android.view.MenuItem

class AndroidGMenuItem(
    private val menuItem: MenuItem
) : GMenuItem {

    override var onClick: () -> Unit = {}

    init {
        menuItem.setOnMenuItemClickListener {
            onClick.invoke()
            return@setOnMenuItemClickListener true
        }
    }
}
