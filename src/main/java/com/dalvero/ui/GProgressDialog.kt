/*
 * A progress dialog that shared code can only dismiss.
 */
package com.dalvero.ui

interface GProgressDialog {
    fun dismiss()
}
