/*
 * Shows the account form as a DialogFragment. Once its view is inflated, it hands the form's two
 * edit texts, spinner and three buttons to the owning AndroidGAccountDialog, whose wrappers then
 * serve the shared dialog logic. Widgets are bound only in onViewCreated, so the owner's wrappers
 * have Android views behind them only after the fragment has been shown.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class AccountDialog(private val owner: AndroidGAccountDialog? = null): DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.account_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the fragment manager with the activity, it has no owner: the new app shows
        // its own dialog when it needs one.
        if (owner == null) { dismiss(); return }
        // The owner's wrapper fields receive the real widgets here, right after inflation.
        owner.userText.setInternalEditText(view.findViewById<EditText>(R.id.user_edit))
        owner.passwordText.setInternalEditText(view.findViewById<EditText>(R.id.password_edit))
        owner.urlSpinner.setInternalSpinner(view.findViewById<Spinner>(R.id.url_spinner))
        owner.okButton.setInternalButton(view.findViewById<Button>(R.id.ok_button))
        owner.demoButton.setInternalButton(view.findViewById<Button>(R.id.demo_button))
        owner.cancelButton.setInternalButton(view.findViewById<Button>(R.id.cancel_button))
        dialog?.setTitle(R.string.account_dialog_title)
        // Lets a long title wrap onto several lines instead of being truncated to one.
        dialog!!.findViewById<TextView>(android.R.id.title).setSingleLine(false)
        // Focuses the user field and asks for the soft keyboard to be visible when the dialog
        // window opens.
        owner.userText.requestFocus()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
}
