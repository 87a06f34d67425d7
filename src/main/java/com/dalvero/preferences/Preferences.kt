/*
 * Reads and writes values in the private SharedPreferences file of the given name, looked up
 * through the shared context on every access; any call made before context is set throws.
 */
package com.dalvero.preferences

import android.content.Context

/**
 * The SharedPreferences of that name; the app sets context once at start.
 */
class Preferences(private val name: String) {
    companion object {
        lateinit var context: Context
    }

    private val prefs
        get() = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default
    fun setString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getInt(key: String, default: Int) = prefs.getInt(key, default)
    fun setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
