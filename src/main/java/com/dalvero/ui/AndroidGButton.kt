/*
 * Adapts an Android Button to GButton by forwarding its clicks to the replaceable onClick lambda.
 */
package com.dalvero.ui

import android.widget.Button

class AndroidGButton(button: Button? = null) : GButton {

    private var internalButton: Button? = button

    override var onClick: () -> Unit = {}

    init {
        button?.let { setInternalButton(it) }
    }

    fun setInternalButton(button: Button) {
        internalButton = button

        // onClick is read at click time, so reassigning it later needs no new listener.
        button.setOnClickListener {
            onClick()
        }
    }
}
