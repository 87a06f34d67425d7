package com.dalvero.ui

interface GComboBox {
    fun setItems(items: Collection<String>)

    interface ActionListener {
        fun onSelectItem(pos: Int)
    }

    var selectedIndex: Int
    var text: String
    var actionListener: ActionListener
    var hint: String


    /**
     * A no-op default, so actionListener never has to be nullable.
     */
    object NilActionListener : ActionListener {
        override fun onSelectItem(pos: Int) {}
    }
}
