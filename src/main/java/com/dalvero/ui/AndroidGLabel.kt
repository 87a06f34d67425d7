/*
 * Adapts a TextView to GLabel and holds text in pendingText until a TextView is attached. Both
 * text and htmlText read and write the same value. They differ only in the flag that decides
 * whether the next write is parsed as HTML.
 */
package com.dalvero.ui

import android.text.Html
import android.widget.TextView

class AndroidGLabel(
    textView: TextView? = null
) : GLabel {

    private var internalTextView: TextView? = textView
    private var pendingText: String? = null
    private var containsHtml = false

    override var text: String
        get() = textValue
        set(value) {
            containsHtml = false
            textValue = value
        }

    override var htmlText: String
        get() = textValue
        set(value) {
            containsHtml = true
            textValue = value
        }

    fun setInternalTextView(textView: TextView) {
        internalTextView = textView
        // The buffered text is re-applied through textValue, so the HTML flag from the last write
        // decides how it is rendered.
        pendingText?.let { textValue = it }
    }

    /**
     * Reads the live view text when a view is attached, otherwise the buffered string, or empty if
     * nothing was set.
     */
    private var textValue: String
        get() = internalTextView?.text?.toString() ?: pendingText.orEmpty()
        set(value) {
            internalTextView?.let {
                it.text = if (containsHtml) Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY) else value
            } ?: run {
                pendingText = value
            }
        }
}
