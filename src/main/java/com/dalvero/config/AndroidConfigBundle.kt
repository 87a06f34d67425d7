/*
 * Adapts an Android Bundle to ConfigBundle, passing each string put and get straight through.
 */
package com.dalvero.config

import android.os.Bundle

class AndroidConfigBundle(private val bundle: Bundle) : ConfigBundle {
    override fun putString(key: String, value: String) = bundle.putString(key, value)
    override fun getString(key: String): String? = bundle.getString(key)
}
