/*
 * Platform services for the UI layer: logging, dialogs, messages, temporary notices, progress
 * dialogs and character case checks.
 */
package com.dalvero.ui

interface GSystem {
    val loggerFactory: GLoggerFactory
    val dialogs: GDialogs

    fun showMessage(msg: String)
    fun showErrorMessage(msg: String)
    fun isUpperCase(c: Char): Boolean

    fun showTemporaryMessage(msg: String)
    fun showTemporaryMessage(view: GView, msg: String)

    fun showProgressDialog(title: String, message: String): GProgressDialog
}
