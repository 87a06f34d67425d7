/*
 * Spinner contract that holds a string list and the selected position.
 */
package com.dalvero.ui

interface GSpinner {
    var items: List<String>
    var selectedIndex: Int
}
