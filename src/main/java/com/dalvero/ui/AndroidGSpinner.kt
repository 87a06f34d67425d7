/*
 * Adapts a Spinner to GSpinner. The items live in internalItems, which the adapter wraps, so
 * replacing items changes that list in place and then notifies the adapter. A selection set before
 * any Spinner is attached is held in pendingSelectedIndex and applied in setInternalSpinner.
 */
package com.dalvero.ui

import android.widget.Spinner

class AndroidGSpinner(
    spinner: Spinner? = null,
) : GSpinner {

    private var internalSpinner: Spinner? = spinner
    /**
     * -1 means no selection has been buffered yet.
     */
    private var pendingSelectedIndex = -1
    private val internalItems: MutableList<String> = mutableListOf()
    private var adapter: GArrayAdapter? = null

    init {
        adapter = spinner?.context?.let {
            GArrayAdapter(it, android.R.layout.simple_spinner_item, internalItems)
        }
        spinner?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    fun setInternalSpinner(spinner: Spinner) {
        this.internalSpinner = spinner
        this.adapter =
            GArrayAdapter(
                spinner.context,
                android.R.layout.simple_spinner_item,
                internalItems,
            )
        this.internalSpinner?.adapter = adapter

        if (pendingSelectedIndex >= 0) {
            internalSpinner?.setSelection(pendingSelectedIndex)
        } else {
            // With no pending index, this writes the spinner's own current position back through
            // setSelection.
            selectedIndex = internalSpinner?.selectedItemPosition ?: -1
        }

        adapter?.notifyDataSetChanged()
    }

    override var items: List<String>
        get() = internalItems
        set(value) {
            internalItems.clear()
            internalItems.addAll(value)
            adapter?.notifyDataSetChanged()
        }

    override var selectedIndex: Int
        get() = selectedIndexValue
        set(value) {
            selectedIndexValue = value
        }

    /**
     * Reads -1 when no spinner is attached and no selection was set.
     */
    private var selectedIndexValue: Int
        get() = internalSpinner?.selectedItemPosition ?: pendingSelectedIndex
        set(value) {
            internalSpinner?.setSelection(value) ?: run {
                pendingSelectedIndex = value
            }
        }
}
