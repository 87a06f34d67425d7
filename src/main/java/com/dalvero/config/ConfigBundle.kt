/*
 * A store of string values by key whose reads may return null.
 */
package com.dalvero.config

interface ConfigBundle {
    fun putString(key: String, value: String)
    fun getString(key: String): String?
}
