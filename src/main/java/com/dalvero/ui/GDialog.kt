/*
 * A dialog that shared code can show and dismiss without touching platform types.
 */
package com.dalvero.ui

interface GDialog {
    fun show()
    fun dismiss()
}
