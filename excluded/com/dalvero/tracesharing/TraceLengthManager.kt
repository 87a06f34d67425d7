/*
 * Shows a dialog for choosing a trace length, preselects the stored choice, and on OK saves the
 * selected spinner index and passes it to the trace manager. Each companion call builds a fresh
 * instance, and settings are read once at construction.
 */
package com.dalvero.tracesharing

import com.dalvero.uibinding.ATraceManager

class TraceLengthManager(ctx: AppContext, private val traceManager: ATraceManager
) {
    private val settingsRepository = AppSettingsRepository()
    private val settings = settingsRepository.getSettings()
    private val dialog = ctx.createTraceLengthDialog() as GTraceLengthDialog
    init {
        dialog.intervalSpinner.setItems(listOf("Deloc", "1 oră", "2 ore", "3 ore","4 ore","5 ore","6 ore"
        ,"7 ore","8 ore","9 ore","10 ore","11 ore","12 ore"
        ))
    }

    companion object {
        fun changeTraceLength(ctx: AppContext, traceManager: ATraceManager){
            TraceLengthManager(ctx, traceManager).changeTraceLength()
        }
    }

    private fun changeTraceLength() {
        dialog.show()

        // The stored index is clamped to the 13 spinner entries, so a stored -3 selects entry 0
        // and 20 selects entry 12.
        var index = settings.traceLength
        if (index < 0){
            index = 0
        }

        if (index > dialog.intervalSpinner.getItems().size - 1){
            index = dialog.intervalSpinner.getItems().size - 1
        }

        dialog.intervalSpinner.selectedIndex = index

        dialog.okButton.onClick = { onOk()}
        dialog.cancelButton.onClick = { onCancel()}
    }

    private fun onCancel() {
        dialog.dismiss()
    }

    private fun onOk() {

        // The index itself is stored, not the label text.
        settings.traceLength = dialog.intervalSpinner.selectedIndex

        settingsRepository.saveSettings(settings)
        traceManager.setTraceLength(settings.traceLength)
        dialog.dismiss()
    }
}
