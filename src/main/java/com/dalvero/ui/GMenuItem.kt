/*
 * Menu item contract that exposes a reassignable click handler.
 */
package com.dalvero.ui

interface GMenuItem {
    var onClick: () -> Unit
}
