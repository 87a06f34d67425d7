/*
 * Adapts an AutoCompleteTextView inside a Material TextInputLayout to GComboBox. The items list
 * backs a GArrayAdapter. Selection is read back by matching the shown text against items, and item
 * clicks reach actionListener by position.
 */
package com.dalvero.ui

import android.widget.AutoCompleteTextView

import com.google.android.material.textfield.TextInputLayout

class AndroidGComboBox(
    acTextView: AutoCompleteTextView,
    tiLayout: TextInputLayout,
) : GComboBox {

    private var internalAcTextView: AutoCompleteTextView = acTextView
    private var textInputLayout: TextInputLayout = tiLayout

    /**
     * The adapter holds this same list, so setItems changes it in place and notifies instead of
     * replacing it.
     */
    private val items = mutableListOf<String>()

    private val adapter = GArrayAdapter(
        acTextView.context,
        android.R.layout.simple_spinner_item,
        items
    )

    override var actionListener: GComboBox.ActionListener = GComboBox.NilActionListener

    init {
        internalAcTextView.setAdapter(adapter)
        // Suggestions appear after a single typed character.
        internalAcTextView.threshold = 1

        internalAcTextView.setOnItemClickListener { _, _, pos, _ ->
            actionListener.onSelectItem(pos)
        }
    }

    /**
     * Gives -1 when the text matches no item, such as free-typed text; with duplicate items the
     * first match wins.
     */
    override fun getSelectedIndex() =
        items.indexOf(internalAcTextView.text.toString())

    override fun setSelectedIndex(value: Int) {
        // Passing false skips filtering, so setting the text does not open the dropdown. An
        // out-of-range index clears the text.
        internalAcTextView.setText(textAtPosition(value), false)
    }

    override fun getText() = getTextValue()
    override fun setText(value: String) {
        setTextValue(value)
    }


    private fun textAtPosition(pos: Int) =
        if ((pos >= 0) && (pos < items.size)) {
            items[pos]
        } else {
            ""
        }

    override fun getHint() = textInputLayout.hint.toString()
    override fun setHint(value: String) {
        textInputLayout.hint = value
    }

    override fun setItems(items: Collection<String>) {
        this.items.clear()
        this.items.addAll(items)

        adapter.notifyDataSetChanged()
    }

    private fun getTextValue(): String {
        return internalAcTextView.text.toString()
    }

    private fun setTextValue(value: String) {
        internalAcTextView.setText(value)
    }
}
