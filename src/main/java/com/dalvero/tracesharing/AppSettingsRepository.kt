/*
 * Loads and saves AppSettings in a Preferences store, keeping only the trace length under one key.
 */
package com.dalvero.tracesharing

import com.dalvero.preferences.Preferences

class AppSettingsRepository {
    companion object {
        const val TRACE_LENGTH = "tracelength"
    }

    private val prefs = Preferences("settings-tracesharing")

    fun getSettings(): AppSettings {
        val appSettings = AppSettings()
        // When nothing is stored, the default from a new AppSettings is kept.
        appSettings.traceLength = prefs.getInt(TRACE_LENGTH, appSettings.traceLength)
        return appSettings
    }

    fun saveSettings(settings: AppSettings) {
        prefs.setInt(TRACE_LENGTH, settings.traceLength)
    }
}
