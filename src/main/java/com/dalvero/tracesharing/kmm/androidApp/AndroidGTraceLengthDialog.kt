/*
 * Android form of GTraceLengthDialog: it holds the spinner and the two buttons that shared code
 * fills in, and shows or hides a TraceDialog fragment built around this object.
 */
package com.dalvero.tracesharing.kmm.androidApp

import com.dalvero.tracesharing.GTraceLengthDialog
import com.dalvero.ui.AndroidGButton
import com.dalvero.ui.AndroidGSpinner

class AndroidGTraceLengthDialog(private val mainActivity: MainActivity
): GTraceLengthDialog {
    private val traceDialog = TraceDialog(this)

    @JvmField val intervalSpinner = AndroidGSpinner()
    @JvmField val okButton: AndroidGButton = AndroidGButton()
    @JvmField val cancelButton: AndroidGButton = AndroidGButton()

    override fun getIntervalSpinner() = intervalSpinner
    override fun getOkButton() = okButton
    override fun getCancelButton() = cancelButton

    override fun dismiss() {
        // The safe call means dismiss does nothing while TraceDialog has no dialog.
        traceDialog.dialog?.dismiss()
    }

    override fun show() {
        traceDialog.show(mainActivity.supportFragmentManager, "fragment_edit_name")
    }
}
