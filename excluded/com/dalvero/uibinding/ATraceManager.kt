/*
 * Keeps a time-limited list of trace points for each vehicle alias and draws the trace of the
 * single selected alias on the map. Points come from VehicleData update batches and from history
 * fetched through the comm channel. Each MapTrace merges new points into its cache and then sorts
 * and filters it. Setting traceLength, toBackground and toForeground all go through updateStatus,
 * which recomputes the age limit, marks every cache invalid and redraws and refetches the selected
 * trace. While inactive, incoming data is ignored, but the selection is still tracked.
 */
package com.dalvero.uibinding

import com.dalvero.logging.logDebug
import com.dalvero.map.AeroMap
import com.dalvero.map.AeroTrace
import com.dalvero.map.AeroTracePoint
import com.dalvero.map.AeroTracePointType
import com.dalvero.map.TracePointData
import com.dalvero.map.VehicleData
import com.dalvero.tracesharing.CommChannel
import com.dalvero.tracesharing.isErrorList
import com.dalvero.ui.GSystem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Handles trace management
// - update the current selection
// - remove previous
// - if cache is invalid for the alias of selection requests it
class ATraceManager(dg: DisplayGroup<VehicleData>, private val map: AeroMap, private val commChannel: CommChannel, private val gsystem: GSystem):
    SingleDisplayGroupAssociation<VehicleData>(dg) {

    // Traces kept per alias
    private val aliasToTrace = mutableMapOf<String, MapTrace>()

    // selectedAlias presence represents the current selection
    private var selectedAlias: String? = null

    // Helper inner class
    inner class MapTrace(val alias: String) {
        // Whether the cache has been filled from the comm channel
        var traceCacheIsValid = false

        val cachedTrace = mutableListOf<AeroTracePoint>()

        /**
         * Sorts the points newest first, then walks from the newest, keeping the first point for
         * each timestamp and dropping any older than interval from now. sortByDescending is
         * stable, so among equal timestamps the point added earlier survives. Example: with
         * interval 3,600,000 ms, a point 3,600,001 ms old is dropped and one exactly 3,600,000 ms
         * old is kept.
         */
        private fun adjustTrace() {
            if(cachedTrace.isEmpty()) return

            if(cachedTrace.size > 1) {
                // Newest points first
                cachedTrace.sortByDescending { it.time }
            }

            if(cachedTrace.size > 1) {
                logDebug("Difference first-last: " + (cachedTrace.first().time - cachedTrace.last()
                    .time))
            }

            // Drop points with an already seen timestamp or older than the interval
            val seenTimes = mutableSetOf<Long>()
            cachedTrace.apply {
                val iter = iterator()
                val now = gsystem.currentTimeMillis()
                while (iter.hasNext()) {
                    val item = iter.next()
                    val discard = seenTimes.contains(item.time) || (now - item.time) > interval
                    if (discard) {
                        iter.remove()
                    } else {
                        seenTimes.add(item.time)
                    }
                }
            }


        }

        private fun createAeroTracePoint(data: TracePointData): AeroTracePoint {
            // A speed of 2.0 or more is drawn as an arrow, anything slower as a circle; course is
            // truncated to Int, so 359.9 becomes 359.
            val ptType = if(data.speed >= 2.0) {
                AeroTracePointType.ARROW
            } else {
                AeroTracePointType.CIRCLE
            }

            return AeroTracePoint(ptType, data.latitude, data.longitude, data.time, data.course.toInt())
        }

        private fun createAeroTracePoint(data: VehicleData): AeroTracePoint {
            // Live data picks the shape from isRunning instead of speed.
            val ptType = if(data.isRunning) {
                AeroTracePointType.ARROW
            } else {
                AeroTracePointType.CIRCLE
            }

            return AeroTracePoint(ptType, data.latitude, data.longitude, data.timestamp, data.course.toInt())
        }

        /**
         * Every append reruns the full sort and filter, so a live point with an already cached
         * timestamp is discarded.
         */
        fun append(vd: VehicleData) {
            cachedTrace.add(createAeroTracePoint(vd))
            adjustTrace()
        }

        fun createTrace(): AeroTrace {
            // Points are ordered by decreasing time
            return AeroTrace(alias, cachedTrace.toList())
        }

        fun invalidateCache() {
            traceCacheIsValid = false
        }

        /**
         * Merges fetched history into whatever live updates already added, then marks the cache
         * valid and redraws the currently selected alias, which may no longer be this one.
         */
        fun updateCache(datas: List<TracePointData>) {
            // Map data to traces
            logDebug("Updating cache for ${alias}")
            val apData = datas.map { createAeroTracePoint(it) }
            cachedTrace.addAll(apData)
            adjustTrace()

            // The cache is fully updated - now make it active
            traceCacheIsValid = true

            updateSelectedTraceOnMap()
        }
    }


    // in hours
    var traceLength = 1
        set(value) {
            // Any assignment, even of the same value, runs updateStatus so interval, active state
            // and caches follow the new length; 0 or less turns tracing off.
            field = value
            updateStatus()
        }

    // in millis
    private var interval = traceLength * 3600L * 1000

    private var isInForeground = true
    private var isActive = true

    fun toBackground() {
        isInForeground = false
        updateStatus()
    }

    fun toForeground() {
        isInForeground = true
        updateStatus()
    }

    /**
     * Skips caches already valid; otherwise fetches traceLength hours of history on the main
     * dispatcher. An error list leaves the flag false, so a later status change or selection tries
     * again.
     */
    private fun updateCache(trace: MapTrace) {
        if(trace.traceCacheIsValid) return
        logDebug("ATraceManager - Updating cache for: " + trace.alias)

        gsystem.lifecycleScope.launch(Dispatchers.Main) {
            val traceData = commChannel.getTraceDatas(trace.alias, traceLength)
            if(traceData.isErrorList()) return@launch

            trace.updateCache(traceData)
        }
    }

    /**
     * Returns without drawing when nothing is selected or the selected alias has no trace yet.
     */
    private fun updateSelectedTraceOnMap() {
        // Consume the ONLY selection
        val tr = aliasToTrace[selectedAlias] ?: return
        logDebug("ATraceManager tr[" + tr.alias + "] has size " + tr.cachedTrace.size)
        map.updateTrace(tr.createTrace())
    }

    private fun updateStatus() {
        // Example: traceLength 2 gives 7,200,000 ms.
        interval = traceLength * 3600L * 1000

        isActive = traceLength > 0 && isInForeground

        logDebug("ATraceManager - Now active status is: ${isActive}")

        // Brute force: invalidate all caches
        aliasToTrace.values.forEach { it.invalidateCache() }

        // Handle de-selection, regardless of state before-and-after
        selectedAlias?.apply {
            // The drawn trace is always removed here and is redrawn below only if still active.
            map.removeTrace(this)
        }

        // Immediately start drawing what we have for the selection
        if(isActive) {
            selectedAlias?.apply {
                // Draws the cached points at once, before the history fetch launched next has
                // completed.
                val trace = createTraceIfAbsent(this)
                map.updateTrace(trace.createTrace())
                updateCache(trace)
            }
        }
    }

    private fun isNotActive() = !isActive

    private fun createTraceIfAbsent(alias: String) = aliasToTrace.getOrPut(alias) { MapTrace(alias) }

    private fun updateTrace(data: VehicleData) = createTraceIfAbsent(data.alias).also { it.append(data) }

    // Handle new data
    fun update(vehicleDatas: List<VehicleData>) {
        logDebug("ATraceManager - Updating vehicle datas")
        // While inactive, live points are not recorded at all.
        if(isNotActive()) return

        val updateLength = vehicleDatas.size

        val activeAliases = mutableSetOf<String>()

        for(i in 0 until updateLength) {
            val mapTrace = updateTrace(vehicleDatas[i])
            activeAliases.add(mapTrace.alias)
        }

        // Redraws only when the batch touched the selected alias; other traces grow without being
        // drawn.
        if(activeAliases.contains(selectedAlias)) {
            updateSelectedTraceOnMap()
        }
    }

    override fun typedSelectionDidChange(selChange: DisplayGroup<VehicleData>.SelectionChange) {
        // Handle de-selection, regardless of state before-and-after
        selectedAlias?.apply {
            map.removeTrace(this)
        }

        // Stored even when inactive, so a later updateStatus can draw it.
        selectedAlias = selChange.crtSelected?.alias

        selChange.crtSelected?.apply {
            // Returns from typedSelectionDidChange itself, not just from the apply block.
            if(isNotActive()) return

            // The selected vehicle's current data is appended first, so something is drawn before
            // any history arrives.
            updateTrace(this).also {
                // Then update the cache if needed
                map.updateTrace(it.createTrace())
                updateCache(it)
            }
        }
    }

    fun reset() {
        // Drops every cached trace but leaves selectedAlias and the drawn map trace untouched;
        // later data recreates traces empty with invalid caches.
        aliasToTrace.clear()
    }
}
