/*
 * Implements GSystem on top of an Activity. Modal messages are posted to the UI thread with
 * runOnUiThread, and short notices use a Snackbar or a Toast. Progress dialogs are returned
 * wrapped in AndroidGProgressDialog. The dialogs helper is built from the same activity and
 * message provider.
 */
package com.dalvero.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

class AndroidGSystem(private val activity: Activity, commonMessagesProvider: CommonMessagesProvider) : GSystem {
    override val loggerFactory: GLoggerFactory = AndroidGLoggerFactory()
    override val dialogs: GDialogs = AndroidGDialogs(activity, commonMessagesProvider)

    override fun showMessage(msg: String) {
        activity.runOnUiThread {
            // The dialog is not cancelable, so it closes only through its Ok button.
            MaterialAlertDialogBuilder(activity)
                .setMessage(msg)
                .setPositiveButton("Ok") { di, _ -> di.cancel() }
                .setCancelable(false)
                .show()
        }
    }

    override fun showErrorMessage(msg: String) {
        activity.runOnUiThread {
            // Uses the platform builder rather than the Material one and leaves cancelability at
            // its default.
            AlertDialog.Builder(activity).apply {
                setMessage(msg)
                setPositiveButton("Ok") { cd, _ -> cd.cancel() }
            }.create().show()
        }
    }

    override fun isUpperCase(c: Char): Boolean = Character.isUpperCase(c)

    override fun showTemporaryMessage(view: GView, msg: String) {
        // The view must be an AndroidGView; any other GView makes the cast throw
        // ClassCastException.
        Snackbar.make((view as AndroidGView).view, msg, Snackbar.LENGTH_LONG).show()
    }

    override fun showTemporaryMessage(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }

    override fun showProgressDialog(title: String, message: String): GProgressDialog {
        // Passing true makes the progress indicator indeterminate.
        val dialog = ProgressDialog.show(
            activity,
            title,
            message,
            true,
        )
        return AndroidGProgressDialog(dialog)
    }
}
