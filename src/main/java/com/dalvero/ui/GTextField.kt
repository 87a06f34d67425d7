/*
 * Text field contract with readable and writable text and focus requests.
 */
package com.dalvero.ui

interface GTextField {
    var text: String

    fun requestFocus() : Boolean
}
