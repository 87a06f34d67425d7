/*
 * Dialog contract with plain and suspending message calls and a suspending confirm.
 */
package com.dalvero.ui

interface GDialogs {
    fun showMessage(title: String, msg: String, htmlContent: Boolean = false)
    suspend fun suspendedConfirm(msg: String): Boolean
    suspend fun suspendedShowMessage(msg: String)
}
