/*
 * Shows Material alert dialogs for GDialogs, taking button labels from commonMessagesProvider.
 * showMessage returns immediately. The two suspend functions wrap a non-cancelable dialog in
 * suspendCancellableCoroutine, so the caller resumes only when a button is pressed.
 * suspendedShowMessage resumes with Unit, and suspendedConfirm resumes with true for yes and false
 * for no. If the coroutine is cancelled first, the dialog is dismissed.
 */
package com.dalvero.ui

import android.app.Activity
import android.text.Html

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.suspendCancellableCoroutine

class AndroidGDialogs(
    private val activity: Activity,
    private val commonMessagesProvider: CommonMessagesProvider
) : GDialogs {

    override fun showMessage(title: String, msg: String, htmlContent: Boolean) {
        val b = MaterialAlertDialogBuilder(activity).setTitle(title)

        if (htmlContent) {
            // The legacy mode renders msg as HTML markup; the other branch shows the text
            // literally.
            b.setMessage(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY))
        } else {
            b.setMessage(msg)
        }

        // The handler is empty; pressing the button still closes the dialog through AlertDialog's
        // default behavior.
        b.setPositiveButton(this.commonMessagesProvider.ok) { dialog, which ->
            }
            .setCancelable(false)
            .show()
    }

    override suspend fun suspendedShowMessage(msg: String) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val alertDialog = MaterialAlertDialogBuilder(activity)
                .setMessage(msg)
                .setPositiveButton(this.commonMessagesProvider.ok) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog is non-cancelable, so back or outside taps cannot close it
                    // without resuming the caller.
                    continuation.resume(Unit) {}
                }
                .setCancelable(false)
                .create()

            // Registered before show, so cancelling the waiting coroutine also closes the dialog.
            continuation.invokeOnCancellation { alertDialog.dismiss() }

            alertDialog.show()
        }
    }

    override suspend fun suspendedConfirm(msg: String) =
        suspendCancellableCoroutine<Boolean> { continuation ->
            val alertDialog = MaterialAlertDialogBuilder(activity)
                .setMessage(msg)
                .setPositiveButton(this.commonMessagesProvider.yes) { dialog, _ ->
                    dialog.dismiss()
                    continuation.resume(true) {}
                }
                .setNegativeButton(this.commonMessagesProvider.no) { dialog, _ ->
                    dialog.dismiss()
                    // Each button resumes with its own value and dismisses, so only one result
                    // reaches the caller.
                    continuation.resume(false) {}
                }
                .setCancelable(false)
                .create()

            continuation.invokeOnCancellation { alertDialog.dismiss() }

            alertDialog.show()
        }

}
