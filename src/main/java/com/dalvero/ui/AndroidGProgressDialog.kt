/*
 * Lets shared code dismiss an Android ProgressDialog through GProgressDialog.
 */
package com.dalvero.ui

import android.app.ProgressDialog

class AndroidGProgressDialog(private val dialog: ProgressDialog) : GProgressDialog {
    override fun dismiss() = dialog.dismiss()
}
