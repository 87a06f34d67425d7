/*
 * Dialog fragment that inflates the trace-length layout and hands its spinner and OK/Cancel
 * buttons to the owning AndroidGTraceLengthDialog, which wraps them. It then sets the title and
 * opens the soft keyboard. The owner must be passed at construction.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

class TraceDialog(private val owner: AndroidGTraceLengthDialog? = null) : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.trace_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the fragment manager with the activity, it has no owner to answer it.
        if (owner == null) { dismiss(); return }
        // Binding happens here because the views exist only after inflation; the owner's wrappers
        // receive the real widgets.
        owner.intervalSpinner.setInternalSpinner(view.findViewById(R.id.length_spinner))

        owner.okButton.setInternalButton(view.findViewById(R.id.ok_button))

        owner.cancelButton.setInternalButton(view.findViewById(R.id.cancel_button))

        dialog?.setTitle(R.string.trace_dialog_title)

        // show the soft keyboard
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
}
