/*
 * Groups the three menu items the app keeps references to.
 */
package com.dalvero.tracesharing

import com.dalvero.ui.GMenuItem

class AppMenu(
    val logoutMenuItem: GMenuItem,
    val centerMapMenuItem: GMenuItem,
    val infoMenuItem: GMenuItem,
)
