/*
 * Adapts an EditText to GTextField. Text set before an EditText is attached is buffered and then
 * written into the field on attach.
 */
package com.dalvero.ui

import android.widget.EditText

class AndroidGTextField(
    editText: EditText? = null
) : GTextField {
    private var internalEditText: EditText? = editText
    private var pendingText: String? = null

    /**
     * Reads empty when no view is attached and no text was set.
     */
    override var text: String
        get() = internalEditText?.text?.toString() ?: pendingText.orEmpty()
        set(value) {
            internalEditText?.setText(value)
                ?: run {
                    pendingText = value
                }
        }

    /**
     * Returns false while no EditText is attached.
     */
    override fun requestFocus(): Boolean = internalEditText?.requestFocus() ?: false

    fun setInternalEditText(editText: EditText) {
        internalEditText = editText
        pendingText?.let { editText.setText(it) }
    }
}
