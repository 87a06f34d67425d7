package com.dalvero.ui

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * Shows the live list it is given, so positions always index that list: its filter keeps every
 * item instead of narrowing them down to the typed text.
 */
class GArrayAdapter(context: Context, resource: Int, private val items: MutableList<String>) :
    ArrayAdapter<String>(context, resource, items) {

    private val allItemsFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) =
            FilterResults().apply { values = items; count = items.size }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) =
            notifyDataSetChanged()
    }

    override fun getFilter(): Filter = allItemsFilter
}
