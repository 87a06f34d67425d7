/*
 * Drives a vehicle-tracking screen: it binds a display group of VehicleData to the map, the
 * vehicle selector, the menu and bottom-sheet widgets, then polls the server on the main
 * dispatcher through a CommChannel. Each polling pass fetches the fuel models (only while none are
 * cached) and then the vehicle list, and pushes the list into the display group so every
 * association refreshes. The foreground flag, the temporary-stop flag and the fuel model map are
 * shared between the loop and the lifecycle and account callbacks, and a Mutex guards them.
 * Changing the account stops polling until accountDataChanged or cancel clears the stop flag and
 * cancels the pending wait, which forces an immediate fetch.
 */
package com.dalvero.tracesharing

import com.dalvero.config.ConfigBundle
import com.dalvero.logging.LogLevel
import com.dalvero.logging.logDebug
import com.dalvero.logging.setLogLevel
import com.dalvero.map.ADCModelType
import com.dalvero.map.FixedFuelData
import com.dalvero.map.VehicleData
import com.dalvero.text.Formatter
import com.dalvero.ui.GImage
import com.dalvero.uibinding.AMapAssociation
import com.dalvero.uibinding.BottomSheetAssociation
import com.dalvero.uibinding.CollapsableAssociation
import com.dalvero.uibinding.ComboBoxSelectorAssociation
import com.dalvero.uibinding.DisplayGroup
import com.dalvero.uibinding.ImageViewAssociation
import com.dalvero.uibinding.LabelAssociation

import io.ktor.util.date.getTimeMillis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implements AccountChangeListener so that the AccountDataManager started from changeAccountData
 * can report back through accountDataChanged or cancel.
 */
class TracesharingApp(private val appContext: AppContext): AccountChangeListener {
    // Special Scenarios
    private var prevSelectedAlias: String? = null

    // Update loop control
    private val communicationErrorHandler = CommErrorHandler(appContext)
    /**
     * Takes the account data stored at construction time; accountDataChanged later replaces it
     * through setAccountData.
     */
    private val commChannel = CommChannel(AccountDataRepository().accountData, communicationErrorHandler)
    /**
     * Kotlin's Mutex is not reentrant, so a block run through execSync must not lock sync again,
     * or it suspends forever.
     */
    private val sync = Mutex()
    /**
     * Set by either fetch when the server answers with an ErrorList, and cleared at the top of
     * every loop pass so the next pass tries again.
     */
    private var commError = false
    private var isForeground = true
    /**
     * Fuel models keyed by vehicle alias; null means the next loop pass fetches them again.
     */
    private var fuelModels: Map<String, FixedFuelData>? = null

    /**
     * The loop's current wait; cancelling it ends the wait early without stopping the loop.
     */
    private var delayJob: Job? = null
    /**
     * Stays true while the account dialog is open, so no fetches run with outdated credentials.
     */
    private var temporaryStopRunLoop: Boolean = false

    /**
     * Time of the last pause in milliseconds; resume compares it against
     * TrshConfig.centerMapOnForegroundTime.
     */
    var pauseTime: Long = 0

    /**
     * Objects are keyed by alias, so selectedKey (saved in saveInstanceState) is an alias.
     */
    private val vehicleDG = DisplayGroup(aliasGetter)

    private fun maxAliasChars(): Int
    {
        // maxOf throws on an empty collection, so an empty list returns a width of 0 instead.
        if(vehicleDG.displayedObjects.isEmpty())
            return 0

        return vehicleDG.displayedObjects.maxOf { it.alias.length }
    }

    /**
     * Pads the alias to the longest displayed alias so the vehicle ids line up; for example, with
     * aliases "AB" and "ABCD", vehicle "AB" with id 17 becomes "AB  " + three spaces + "17". Any
     * line longer than 30 characters keeps 27 of them plus "...".
     */
    internal fun selectorLine(vd: VehicleData): String
    {
        var s = vd.alias.padEnd(maxAliasChars()) + SELECTOR_ALIAS_VID_SEPARATOR + vd.vehicleId
        if(s.length > SELECTOR_CHARS_LIMIT)
        {
            s = s.take(SELECTOR_CHARS_LIMIT - 3) + "..."
        }
        return s
    }

    private fun initApp()
    {
        // Associations are added first, so the following clear of the objects and of the selection
        // already reaches the widgets.
        bindUi()
        vehicleDG.updateObjects(listOf())
        vehicleDG.clearSelection()
    }

/**
 * Util functions
 */
    companion object {
        const val AFTER_ERROR_INTERVAL_MILLIS: Long = 5000
        /**
         * 24 hours (86,400,000 ms), which in effect parks the loop until delayJob is cancelled.
         */
        const val BACKGROUND_INTERVAL_MILLIS: Long = 1000L * 60 * 60 * 24

        // Serialization keys
        const val SELECTED_ALIAS_KEY = "selected-alias"

        const val SELECTOR_ALIAS_VID_SEPARATOR = "   "
        const val SELECTOR_CHARS_LIMIT = 30

        // TAGs
        const val SERVER_TAG = "{server}"
        /**
         * Placeholders replaced with bold values in the i18n templates built by infoMessage.
         */
        const val USER_TAG = "{user}"
        const val VERSION_TAG = "{version}"

        private val aliasGetter = {vd: VehicleData -> vd.alias}

        private fun boldOf(txt: String) = "<b>$txt</b>"

        /**
         * toInt truncates toward zero, so an average speed of 42.9 is shown as 42.
         */
        private val mediumSpeedGetter = { vd: VehicleData -> if(vd.isSuspended) "" else vd.mediumSpeed.toInt().toString() + " km/h viteza medie"}
        private val providerGetter = { vd: VehicleData -> if(vd.isSuspended || !vd.isConnected) "" else vd.provider}
    }

    fun driveTimesRequestData(): ReportRequestData
    {
        val accountData = AccountDataRepository().accountData
        val alias = vehicleDG.getSelectedObject()?.alias ?: ""
        return ReportRequestData(accountData.user, accountData.md5Password, "http://" + accountData.url + "/" + TrshConfig.servletUrlPattern, alias)
    }

/**
 * Message dialogs control
 */
    private fun infoMessage(): String
    {
        val accountData = AccountDataRepository().accountData
        // Both fields show "N/A" when no account is stored.
        val userName = accountData.let { if (it.isEmpty()) "N/A" else it.user }
        val serverUrl = accountData.let { if (it.isEmpty()) "N/A" else it.url }
        return StringBuilder().apply {
            append(appContext.i18n.userInfo.replace(USER_TAG, "<b>$userName</b>")).append("<br>")
            append(appContext.i18n.serverInfo.replace(SERVER_TAG, "<b>$serverUrl</b>")).append("<br>")
            append(appContext.i18n.versionInfo.replace(VERSION_TAG, "<b>${TrshConfig.version}</b>"))
        }.toString()
    }

    private fun showInfoDialog() = appContext.gsystem.dialogs.showMessage("Info", infoMessage(), true)

/**
 * Object selection control
 */

    internal fun selectorHintGetter(vd: VehicleData?): String = if(vd == null) appContext.i18n.selectVehicle else appContext.i18n.selectedVehicle

    /**
     * AMapAssociation receives prevSelectedAlias, so startApp must read the saved bundle before
     * initApp runs this.
     */
    private fun bindUi()
    {
        /**
         * Center on objects choice and selection
         */
        vehicleDG.addAssociation(
            AMapAssociation(vehicleDG, appContext.map, prevSelectedAlias)
        )

        // The same selectorLine formatter is passed for both text parameters; choosing a vehicle
        // centres the map on its marker.
        vehicleDG.addAssociation(
            ComboBoxSelectorAssociation(
                vehicleDG,
                appContext.dsdSelector,
                ::selectorLine,
                ::selectorLine,
                ::selectorHintGetter
            ) { appContext.map.centerOnMarker(it.alias) }
        )

        bindMenu()
        bindBottomSheet()
    }

    private fun bindMenu()
    {
        // Menu items
        appContext.menu.apply {
            // Logging out opens the account change flow, which suspends polling until it finishes.
            logoutMenuItem.onClick = {
                changeAccountData()
            }

            centerMapMenuItem.onClick = {
                appContext.map.centerOnMarkers()
            }

            infoMenuItem.onClick = {
                showInfoDialog()
            }
        }
    }

/**
 * Bottom sheet binding and updates
 */

    internal fun aquisitionTimeGetter(vd: VehicleData): String =
        if (vd.isSuspended) {
            appContext.i18n.suspended
        } else {
            // The last space-separated token is moved to the end. For example, "12.03 14:05" gives
            // "Date ora 12.03 14:05". Without a space, the time part is empty and the whole string
            // is kept.
            if (vd.validData) {
                var stime = vd.localTime
                val samePartTime = stime.substringAfterLast(' ', "").trim()
                stime = stime.substringBeforeLast(' ').trim()
                "Date ora $stime $samePartTime"
            } else {
                "Date din ${vd.localDate}"
            }
        }

    /**
     * The first matching state wins: suspended, then connected, then listening, else unconnected;
     * connectedImageGetter uses the same order for its LED colours.
     */
    internal fun connectedGetter(vd: VehicleData): String =
        boldOf(if(vd.isSuspended) appContext.i18n.suspended else if(vd.isConnected) appContext.i18n.connected else if(vd.isListening) appContext.i18n.isListening else appContext.i18n.unconnected)

    internal fun connectedImageGetter(vd: VehicleData): GImage = if(vd.isSuspended) appContext.images.darkGreenLed else if(vd.isConnected) appContext.images.greenLed else if(vd.isListening) appContext.images.yellowLed else appContext.images.redLed

    /**
     * Uses "postal code city" when resolved location info exists, otherwise the raw location
     * string.
     */
    internal fun locationGetter(vd: VehicleData): String = if(vd.isSuspended) "" else boldOf(vd.locationInfo.let { if (it == null) vd.locationStr else it.postalCode + " " + it.city })
    internal fun countryGetter(vd: VehicleData) = if(vd.isSuspended) "" else vd.locationInfo.let { if (it == null) vd.countryStr else it.country }
    internal fun speedGetter(vd: VehicleData): String = if(vd.isSuspended) "" else boldOf(vd.speed.toInt().toString() + " km/h")

    /**
     * Voltage counts as unavailable unless a fuel model exists for the alias and enables
     * use24VCorrection; while fuelModels is null, every vehicle counts as unavailable.
     */
    private val voltageIsNotAvailable = { vd: VehicleData -> vd.isSuspended || !(fuelModels?.get(vd.alias)?.use24VCorrection == true)}

    /**
     * Fuel counts as unavailable when the alias has no model or its model is MODEL_NA.
     */
    private val fuelIsNotAvailable =  { vd: VehicleData -> vd.isSuspended || !(fuelModels?.get(vd.alias)?.let { it.fuelModel != ADCModelType.MODEL_NA} == true)}

    private val voltageGetter = { vd: VehicleData ->
        if(voltageIsNotAvailable(vd))
        {
            appContext.i18n.unavailable
        }
        else
        {
            // A negative reading is treated as no measurement.
            if (vd.real24Volts < 0.0f)
                appContext.i18n.unavailable
            else
                "Tensiune: ${Formatter.formatFloatWithTwoDecimals(vd.real24Volts)} Volt"
        }
    }

    private val fuelGetter = { vd: VehicleData ->
        if(fuelIsNotAvailable(vd))
        {
            appContext.i18n.unavailable
        }
        else
        {
            // Whichever of the two readings and the total are present are joined with four spaces,
            // with the total last.
            val fi = FuelAnalyzer.fuelInfo(vd, fuelModels?.get(vd.alias))

            if (fi.isInvalid)
            {
                appContext.i18n.unavailable
            }
            else
            {
                with(StringBuilder()) {
                    if (fi.r1 != null) {
                        append(fi.r1)
                        append("    ")
                    }
                    if (fi.r2 != null) {
                        append(fi.r2)
                        append("    ")
                    }
                    if (fi.total != null) {
                        append(fi.total)
                    }
                    toString()
                }
            }
        }
    }

    private val voltageImageGetter = { vd: VehicleData ->
        if(voltageIsNotAvailable(vd))
        {
            appContext.images.darkGreenLed
        }
        else
        {
            try
            {
                // For example, with an engineThreshold of 24, readings above 24 show green,
                // readings below 16.8 (70%) show red, and readings from 16.8 to 24 show yellow.
                if(vd.real24Volts > vd.engineThreshold)
                {
                    appContext.images.greenLed
                }
                else if(vd.real24Volts < vd.engineThreshold * 0.70f)
                {
                    appContext.images.redLed
                }
                else
                    appContext.images.yellowLed
            }
            catch (e: Throwable)
            {
                appContext.images.darkGreenLed
            }
        }
    }

    internal fun bottomSheetEnabled(vd: VehicleData) = !vd.isSuspended

    private fun bindBottomSheet()
    {
        val bss = appContext.bottomSheetControls

        /**
         * The possibilty to use bottom sheet and to show it's content
         */
        vehicleDG.addAssociation(
            BottomSheetAssociation(
                vehicleDG,
                bss.bottomSheet,
                ::bottomSheetEnabled
            )
        )

    
        vehicleDG.addAssociation(
            LabelAssociation(
                vehicleDG,
                bss.aliasLabel,
                appContext.i18n.selectVehicle,
                ::aliasLabelGetter,
                true
            )
        )

        vehicleDG.addAssociation(
            LabelAssociation(
                vehicleDG,
                bss.aquisitionTimeLabel,
                "",
                ::aquisitionTimeGetter
            )
        )

        // This view and providerConnectedImageView both show the same connection LED.
        vehicleDG.addAssociation(
            ImageViewAssociation(
                vehicleDG,
                bss.vehicleConnectedImageView,
                null,
                ::connectedImageGetter
            )
        )

        vehicleDG.addAssociation(
            LabelAssociation(
            vehicleDG,
            bss.locationLabel,
            "",
            ::locationGetter,
            true
        )
        )

        vehicleDG.addAssociation(
           LabelAssociation(
               vehicleDG,
               bss.countryLabel,
               "",
               ::countryGetter
           )
        )

        vehicleDG.addAssociation(
           LabelAssociation(
           vehicleDG,
           bss.speedLabel,
           "",
           ::speedGetter,
           true
       )
        )

        vehicleDG.addAssociation(
                LabelAssociation(
                    vehicleDG,
                    bss.mediumspeedLabel,
                    "",
                    mediumSpeedGetter
                )
            )

        vehicleDG.addAssociation(
            LabelAssociation(
                vehicleDG,
                bss.connectedLabel,
                "",
                ::connectedGetter,
                true
            )
        )

        vehicleDG.addAssociation(
            LabelAssociation(
                vehicleDG,
                bss.providerLabel,
                "",
                providerGetter
            )
        )

        vehicleDG.addAssociation(
            ImageViewAssociation(
                vehicleDG,
                bss.providerConnectedImageView,
                null,
                ::connectedImageGetter
            )
        )

        vehicleDG.addAssociation(
            LabelAssociation(
                vehicleDG,
                bss.voltageLabel,
                "",
                voltageGetter
            )
        )

        // Uses the same predicate that makes voltageGetter answer "unavailable", so the layout and
        // the label agree.
        vehicleDG.addAssociation(
            CollapsableAssociation(
                vehicleDG,
                bss.voltageLayout,
               voltageIsNotAvailable
        )
        )

        vehicleDG.addAssociation(
            ImageViewAssociation(
                vehicleDG,
                bss.voltageImageView,
                null,
                voltageImageGetter
            )
        )

        vehicleDG.addAssociation(
            LabelAssociation(
                vehicleDG,
                bss.fuelLabel,
                "",
                fuelGetter
            )
        )

        // Uses the same predicate that makes fuelGetter answer "unavailable".
        vehicleDG.addAssociation(
            CollapsableAssociation(
                vehicleDG,
                bss.fuelLayout,
                fuelIsNotAvailable
            )
        )
    }

    /**
     * The cache is checked under the lock, but the network call runs outside it, so pause and
     * resume are not held up by a slow request. Fuel models are keyed with associateBy, so a
     * duplicated alias keeps the last model.
     */
    private suspend fun getFuelModels()
    {
        if(!updateEnable())
            return

        if(sync.withLock { fuelModels == null })
        {
            logDebug("Getting fuel models")
            val result = commChannel.getFuelModels()
            if(result is ErrorList<*>)
            {
                commError = true
            }
            else
            {
                sync.withLock { fuelModels = result.associateBy { it.alias } }
            }
        }
    }

    /**
     * When getFuelModels has just failed, updateEnable returns false here, so one error skips the
     * rest of the pass.
     */
    private suspend fun getVehicleDatas()
    {
        if(!updateEnable())
            return

        logDebug("Getting vehicle datas")
        val result = commChannel.getVehicleDatas()
        if(result is ErrorList<*>)
        {
            commError = true
        }
        else
        {
            vehicleDG.updateObjects(result)
        }
    }

    internal fun aliasLabelGetter(vd: VehicleData) = "<b>" + vd.alias + "</b>"

    private suspend fun updateEnable(): Boolean
    {
        if(commError)
            return false

        sync.withLock { return isForeground && !temporaryStopRunLoop}
    }

    /**
     * A stopped loop takes precedence over an error. Stopped gives 24 hours, an error gives 5
     * seconds, and otherwise the configured polling interval is used.
     */
    internal suspend fun updateLoopDelayInterval(): Long
    {
        val running = sync.withLock { isForeground && !temporaryStopRunLoop }
        return if (!running)
            BACKGROUND_INTERVAL_MILLIS
        else if (commError)
            AFTER_ERROR_INTERVAL_MILLIS
        else TrshConfig.pollingInterval
    }

    /**
     * Runs forever on the main dispatcher; each pass clears the error, fetches, then waits.
     */
    private fun startUpdateLoop()
    {
        logDebug("Starting update loop")
        GlobalScope.launch(Dispatchers.Main) {
            commError = false
            getFuelModels()
            getVehicleDatas()
            while(true)
            {
                // The wait runs as a child job, so cancelling it only ends the delay and join
                // returns normally. The interval is computed when the wait starts, so a state
                // change takes effect early only if delayJob is cancelled.
                delayJob = launch {
                    delay(updateLoopDelayInterval())
                }
                delayJob?.join()
                delayJob = null
                commError = false
                getFuelModels() // Means only if they are not present or cleared
                getVehicleDatas()
            }
        }
    }

    /**
     * Wakes the loop from its current wait, whatever interval it was using.
     */
    private fun stopDelayJob()
    {
        GlobalScope.launch(Dispatchers.Main) {
            delayJob?.cancelAndJoin()
        }
    }

/**
 * Account data automatism
 */

    private fun checkEmptyAccountData()
    {
        if (AccountDataRepository().accountData.isEmpty())
            changeAccountData()
    }

    /**
     * Runs fn on the main dispatcher while holding sync and returns the launched Job without
     * waiting for it.
     */
    private fun execSync(fn: suspend () -> Unit) = CoroutineScope(Dispatchers.Main).launch {
        sync.withLock {
            fn()
        }
    }

/**
 * Client recall methods
 */

    fun saveInstanceState(configBundle: ConfigBundle)
    {
        // Nothing is saved when no vehicle is selected.
        vehicleDG.selectedKey?.let {
            configBundle.putString(SELECTED_ALIAS_KEY, it)
        }
    }

    /**
     * Order matters: the saved alias is read first, then the widgets are bound, polling starts,
     * and an empty account finally opens the account dialog.
     */
    fun startApp(configBundle: ConfigBundle?) {
        // Init log level
        setLogLevel(LogLevel.SILENT)

        println("Start TracesharingApp - 1")

        configBundle?.let {
            prevSelectedAlias = configBundle.getString(SELECTED_ALIAS_KEY)
            println("prevSelectedAlias is $prevSelectedAlias")
        }

        initApp()
        startUpdateLoop()
        checkEmptyAccountData()
    }

    /**
     * The current wait is not interrupted, so polling continues until it ends; the next wait then
     * uses the 24-hour background interval.
     */
    fun pause() = execSync {
        isForeground = false
        pauseTime = getTimeMillis()
        logDebug("TrshApp was moved in the background")
    }

    fun resume() = execSync {
        isForeground = true
        // Clearing the cache makes the next pass fetch the fuel models again.
        fuelModels = null // Refresh the fuel models set
        logDebug("TrshApp was moved in the foreground")
        if (getTimeMillis() - pauseTime > TrshConfig.centerMapOnForegroundTime)
            appContext.map.centerOnMarkers()
        // Cancelling the wait while the lock is held means the loop's next interval calculation
        // waits until this block releases sync.
        delayJob?.cancelAndJoin() // force fetch vehicles data
    }

    /**
     * The stop flag is set asynchronously through execSync, while the account manager is started
     * straight away.
     */
    private fun changeAccountData()
    {
        execSync {
            temporaryStopRunLoop = true // Stop until account id set
        }
        AccountDataManager(appContext, this).changeAccountData()
    }

    /**
     * Clears the displayed vehicles and the cached fuel models for the new account, resets the
     * error handler, resumes polling and wakes the loop.
     */
    override fun accountDataChanged(newAccountData: AccountData) {
        commChannel.setAccountData(newAccountData)
        vehicleDG.setObjects(emptyList())
        fuelModels = null
        communicationErrorHandler.reset()
        execSync {
            temporaryStopRunLoop = false // Start run loop if paused
        }
        stopDelayJob() // to force fetching vehicles data immediately
    }

    /**
     * Resumes polling with the unchanged account data after the dialog is dismissed.
     */
    override fun cancel() {
        execSync {
            temporaryStopRunLoop = false // Start run loop if paused
        }
        stopDelayJob() // to force fetching vehicles data immediately
    }
}
