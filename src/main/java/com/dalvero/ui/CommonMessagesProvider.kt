/*
 * Supplies shared button label strings for dialogs.
 */
package com.dalvero.ui

interface CommonMessagesProvider {
    val ok: String
    val cancel: String
    val yes: String
    val no: String
}
