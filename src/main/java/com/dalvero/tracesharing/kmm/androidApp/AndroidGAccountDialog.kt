/*
 * Implements the shared GAccountDialog on Android with one AccountDialog fragment. The fragment
 * fills the text, spinner and button wrappers declared here once its view exists. show goes
 * through the main activity's fragment manager, and dismiss does nothing while no dialog exists.
 */
package com.dalvero.tracesharing.kmm.androidApp

import com.dalvero.tracesharing.GAccountDialog
import com.dalvero.ui.AndroidGButton
import com.dalvero.ui.AndroidGSpinner
import com.dalvero.ui.AndroidGTextField

class AndroidGAccountDialog(private val mainActivity: MainActivity) : GAccountDialog {
    private val accountDialog = AccountDialog(this)
    override val userText = AndroidGTextField()
    override val passwordText = AndroidGTextField()
    override val urlSpinner = AndroidGSpinner()
    override val okButton = AndroidGButton()
    override val demoButton = AndroidGButton()
    override val cancelButton = AndroidGButton()

    override fun show() {
        accountDialog.show(mainActivity.supportFragmentManager, "fragment_edit_name")
    }

    override fun dismiss() {
        accountDialog.dialog?.dismiss()
    }
}
