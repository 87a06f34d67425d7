/*
 * Declares the controls an account dialog exposes: user and password text fields, a URL spinner,
 * and cancel, demo and OK buttons.
 */
package com.dalvero.tracesharing

import com.dalvero.ui.GButton
import com.dalvero.ui.GDialog
import com.dalvero.ui.GSpinner
import com.dalvero.ui.GTextField

interface GAccountDialog : GDialog {
    val cancelButton: GButton
    val demoButton: GButton
    val okButton: GButton
    val userText: GTextField
    val passwordText: GTextField
    val urlSpinner: GSpinner

}
