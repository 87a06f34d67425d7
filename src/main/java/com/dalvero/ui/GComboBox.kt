/*
 * Contract for a combo box that holds items, text and a hint, and reports each selection to a
 * listener.
 */
package com.dalvero.ui

interface GComboBox {
    fun setItems(items: Collection<String>)

    fun interface ActionListener {
        fun onSelectItem(pos: Int)
    }

    fun getSelectedIndex(): Int
    fun setSelectedIndex(value: Int)
    fun getText(): String
    fun setText(value: String)
    var actionListener: ActionListener
    fun getHint(): String
    fun setHint(value: String)


    /**
     * No-op listener for cases where nothing should react to a selection.
     */
    object NilActionListener : ActionListener {
        override fun onSelectItem(pos: Int) {}
    }
}
